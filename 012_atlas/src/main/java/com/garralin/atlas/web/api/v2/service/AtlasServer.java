package com.garralin.atlas.web.api.v2.service;

import java.util.Map;

/**
 * <p> Title: AtlasServer </p>
 * <p> 功能描述: 定义服务端的基本操作 </p>
 *
 */
public interface AtlasServer {

    /**
     * 根据jobId 获取计算结果
     * @param jobId
     * @return
     */
    Map<String, Object> jobResult(String jobId);

    /**
     * 停止任务
     * @param rawTaskId
     * @param jobId
     * @return
     */
    Map<String, Object> canceljob(String rawTaskId, String jobId);

    /**
     * Sleeps for the given time in milliseconds; an interrupt ends the call with an exception.
     */
    Map<String, Object> jobDemo(long time);
}
