package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

/**
 * Spatial statistics operations that run SQL on the remote Spark side.
 */
public interface SpatialStatisticServer {
    /**
     *
     * @param inputLayer
     * @param outputLayer
     * @param taskId
     * @param jobId
     * @param params
     * @param sqlText
     * @param UseLeftFact
     * @param clientId
     * @param persistUrl
     * @param extraSaveParams
     * @return
     */
    public Map<String, Object> sqlProcess(String inputLayer,
                                          String outputLayer,
                                          String taskId,String jobId,
                                          Map<String, String> params,
                                          String sqlText,
                                          boolean UseLeftFact,
                                          String clientId, String persistUrl, String extraSaveParams);

}
