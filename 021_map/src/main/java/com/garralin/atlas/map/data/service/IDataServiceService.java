/*
 * Contract for registering a custom vector data service and returning it.
 */
package com.garralin.atlas.map.data.service;

import com.garralin.atlas.map.dto.TbCustomService;

public interface IDataServiceService {
    public TbCustomService register(TbCustomService customService) throws Exception ;
}
