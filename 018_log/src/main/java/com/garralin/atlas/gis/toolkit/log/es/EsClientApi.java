/*
 * Lifecycle of a log sink: start, insert records, flush them, close.
 */
package com.garralin.atlas.gis.toolkit.log.es;

import java.util.Map;

public interface EsClientApi {
    /**
     * 启动
     */
    void start();

    /**
     * 插入日志记录
     */
    void insert(Map<String, Object> message);

    /**
     * 上报日志
     */
    void flush();

    /**
     * 关闭
     */
    void close();
}
