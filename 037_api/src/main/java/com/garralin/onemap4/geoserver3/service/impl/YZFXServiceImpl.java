/*
 * Looks up an analysis run's figures by task id on the analysis server's /coverInfo endpoint
 * through the shared engine client.
 */
package com.garralin.onemap4.geoserver3.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.base.config.Onemap4EngineClient;
import com.garralin.onemap4.geoserver3.service.IYZFXService;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YZFXServiceImpl implements IYZFXService {

    @Autowired
    private Onemap4EngineClient engineClient;

    @Override
    public JSONObject getCoverInfo(String uniqueTaskId) {
        // The answer is returned whole, not passed through Onemap4EngineClient.results as
        // GeoServer3AnalysisService does.
        return engineClient.get(engineClient.geoserver3Url() + "/coverInfo", Collections.singletonMap("uniqueTaskId", uniqueTaskId));
    }
}
