package com.garralin.onemap4.geoserver3.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.base.config.Onemap4EngineClient;
import com.garralin.onemap4.geoserver3.dto.ServiceMetadataDAO;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The overlay-analysis server's analysis services, their list and the metadata of the layers they run on.
 */
@Service
public class GeoServer3AnalysisService {

    @Autowired
    private Onemap4EngineClient engineClient;

    /**
     * Runs the analysis service on a layer for a range (WKT): the task id, count, area and features it found.
     */
    public JSONObject analysis(String serviceName, String layer, String wkt) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("layer", layer);
        body.put("wkt", wkt);
        return (JSONObject) Onemap4EngineClient.results(engineClient.post(engineClient.geoserver3Url() + "/analysis/" + serviceName, body));
    }

    public JSONArray services() {
        return (JSONArray) Onemap4EngineClient.results(engineClient.get(engineClient.geoserver3Url() + "/services", null));
    }

    public ServiceMetadataDAO metadata(String layer) {
        JSONObject results = (JSONObject) Onemap4EngineClient.results(
                engineClient.get(engineClient.geoserver3Url() + "/metadata", Collections.singletonMap("layer", layer)));
        return results.toJavaObject(ServiceMetadataDAO.class);
    }
}
