package com.garralin.atlas.map.rescenter.resmain.service;

import com.garralin.atlas.map.rescenter.resmain.bean.PublishServiceBean;

/**
 * Operations on vector tile services.
 */
public interface IAtlasVtileService {
    void publishServiceByManager(PublishServiceBean bean);
    /**
     * The meaning of status values is set by implementations.
     */
    void updateServiceCutStatus(String taskId,Integer status);
}
