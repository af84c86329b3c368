/*
 * Lists resources for a user from a query bean and returns a String-keyed result map.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.base.bean.query.BaseResourcesQueryBean;

import java.util.Map;

public interface ISystemResourceService {

    Map<String, Object> list(BaseResourcesQueryBean queryBean, Long userId);
}
