/*
 * Contract for assembling map parameter JSON and fetching the current city configuration record.
 */
package com.garralin.atlas.map.config.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.config.dto.TbMapCity;

public interface IMapConfigService {
    JSONObject getMapParams(String belongService);
    TbMapCity current();
}
