package com.garralin.atlas.web.api.v2.service;

import java.util.Map;

/**
 * Service contract for data operations; every call carries taskId and jobId so remote work can be
 * tied to a task and job. Layer references may take a "format:" prefix, where "spark:" names an
 * in-memory layer.
 */
public interface DataServer {
    /**
     * 重命名数据
     * @param rawDataName
     * @param newDataName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> renameData(String rawDataName, String newDataName, String taskId, String jobId);

    /**
     * 读取图层
     * @param layerIdentity
     * @param extraReadParams
     * @param taskId
     * @param jobId
     * @return
     */
    String loadVectorLayer(String layerIdentity, Map<String, String> extraReadParams, String taskId, String jobId);

    /**
     * 保存图层
     * @param identity
     * @param layerUrl
     * @param extraSaveParams
     * @param taskId
     * @param jobId
     */
    void saveVectorLayer(String identity, String layerUrl, Map<String, String> extraSaveParams, String taskId, String jobId);

    /**
     * 保存图层
     * @param identity
     * @param layerUrl
     * @param taskId
     * @param jobId
     */
    void saveVectorLayer(String identity, String layerUrl, String taskId, String jobId);


    /**
     * 数据描述
     * @param dataName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> descVector(String dataName, String taskId, String jobId);

    /**
     * 生成图层名
     * @param layerUrl
     * @return
     */
    String generalMemoryLayerName(String layerUrl);
}
