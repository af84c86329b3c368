package com.garralin.atlas.web.api.v2.service;

import java.util.Map;

/**
 * <p> Title: DataServer </p>
 * <p> 功能描述: 规定对数据操作的抽象  </p>
 *
 */
public interface DataServer {

    /*--------------------------------------------------------向栅格加减秩序服务端操作数据------------------------------------------------------*/

    /**
     * 由服务端 加载数据
     * @param dataName
     * @param dataStoreFormat
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> loadVector(String dataName, String dataStoreFormat, Map<String, String> params, String taskId, String jobId);



    /**
     * 由服务端 保存数据
     * @param dataName
     * @param dataStoreFormat
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> saveVector(String dataName, String dataStoreFormat, Map<String, String> params, String taskId, String jobId);


    /**
     * 由服务端返回当前 global环境中 所有的数据列表信息
     * @return
     */
    Map<String, Object> showVector();


    /**
     * 由服务端返回指定数据的元数据信息
     * @param dataName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> descVector(String dataName, String taskId, String jobId);


    /**
     * 查看从server端获取 特定dataName的情况
     * @param dataName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> existVector(String dataName, String taskId, String jobId);


    /**
     * 从server端对数据进行重命名
     * @param rawDataName
     * @param newDataNam
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> renameData(String rawDataName, String newDataNam, String taskId, String jobId);


    /*--------------------------------------------------------在栅格加减业务进行 加载 保存 图层数据操作------------------------------------------------------*/


    /**
     * 由服务端 加载图层数据
     * @param layerIdentity
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    String loadVectorLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId);



    /**
     * 由服务端  加载 拓扑
     * @param layerIdentity
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    String loadGraphLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId);




    /**
     * 由服务端  加载 栅格数据
     * @param layerIdentity
     * @param params
     * @param taskId
     * @param jobId
     * @return
     */
    String loadRasterLayer(String layerIdentity, Map<String, String> params, String taskId, String jobId);



    /**
     * 由服务端  保存 矢量数据
     * @param rawIdentity
     * @param persistUrl
     * @param extraSaveParams
     * @param taskId
     * @param jobId
     */
    void saveVectorLayer(String rawIdentity, String persistUrl, Map<String, String> extraSaveParams, String taskId, String jobId);



    /**
     * 由服务端  保存 拓扑数据
     * @param rawIdentity
     * @param persistUrl
     * @param extraSaveParams
     * @param taskId
     * @param jobId
     */
    void saveGraphLayer(String rawIdentity, String persistUrl, Map<String, String> extraSaveParams, String taskId, String jobId);



    /**
     * 由服务端  保存 栅格数据
     * @param rawIdentity
     * @param persistUrl
     * @param extraSaveParams
     * @param taskId
     * @param jobId
     */
    void saveRasterLayer(String rawIdentity, String persistUrl, Map<String, String> extraSaveParams, String taskId, String jobId);






    /**
     * 保存矢量图层
     * @param identity
     * @param persistUrl
     * @param taskId
     * @param jobId
     */
    void saveVectorLayer(String identity, String persistUrl, String taskId, String jobId);


    /**
     * 统一保存结果的图层名
     * @param layerUrl
     * @return
     */
    String generalResultLayerName(String layerUrl);

    /**
     * 统一保存中间图层名
     * @param layerUrl
     * @return
     */
    @Deprecated
    String generalMemoryLayerName(String layerUrl);


}
