package com.garralin.atlas.web.api.v2.service;

import java.util.Map;

/**
 * <p> Title: ProcessServer </p>
 * <p> 功能描述: 对服务端进行 算子化操作 </p>
 *
 */
public interface ProcessServer {


    /**
     * 生成 nilProcess（指 load 算子， 和 union 算子）
     * @param processName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> nilProcess(String processName, Map<String, String> params, String resultName, String taskId, String jobId);


    /**
     * 生成 unitaryProcess （一元操作算子，有多个子类，比如buffer，简单，复杂，拓扑）
     * @param dataName
     * @param processName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> unitaryProcess(String dataName, String processName, Map<String, String> params, String resultName, String taskId, String jobId);


    /**
     * 生成 binaryProcess （二元操作算子）
     * @param dataName1
     * @param dataName2
     * @param processName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> binaryProcess(String dataName1, String dataName2, String processName, Map<String, String> params, String resultName, String taskId, String jobId);


    /**
     * 生成 listProcess，比如 merge 算子
     * @param dataNames 这是用,隔开的
     * @param processName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    Map<String, Object> listProcess(String dataNames, String processName, Map<String, String> params, String resultName, String taskId, String jobId);


    /**
     * 对数据进行过滤
     * @param dataName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    String filterProcess(String dataName, Map<String, String> params, String resultName, String taskId, String jobId);





    /**
     * 对数据进行数值计算
     * @param dataName
     * @param params
     * @param resultName
     * @param taskId
     * @param jobId
     * @return
     */
    String calculatorProcess(String dataName, Map<String, String> params, String resultName, String taskId, String jobId);
}
