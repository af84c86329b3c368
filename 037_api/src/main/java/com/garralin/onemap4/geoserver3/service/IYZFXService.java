package com.garralin.onemap4.geoserver3.service;

import com.alibaba.fastjson.JSONObject;

/**
 * The overlay (压覆) analysis server.
 */
public interface IYZFXService {

    /**
     * The figures of an analysis run, by its task id: the server's answer {"StatusCode", "Message", "Results"}.
     */
    JSONObject getCoverInfo(String uniqueTaskId);
}
