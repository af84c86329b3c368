package com.garralin.atlas.gtdcy.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.data.AddQueryInfo;
import com.garralin.atlas.gtdcy.data.BatchQuery;
import com.garralin.atlas.gtdcy.data.response.OpRes;

/**
 * 国土地表参云接口
 *
 */
public interface GtdcyService {

    /**
     * 云查询接口，并轮询获取云查询记录返回结果
     *
     * @param param 参数
     * @return 操作结果
     */
    OpRes<JSONObject> cloudQuery(AddQueryInfo param);

    /**
     * 批量云查询接口
     *
     * @param param 参数
     * @return 操作结果
     */
    OpRes<JSONObject> batchQuery(BatchQuery param);

    /**
     * 获取批量多个云查询结果
     * 根据批量请求id[requestId]，轮询获取request[requestId]下所有云查询记录
     * 表参云相册数据需要按自定义配置表格项汇总[列合并]
     *
     * @param requestId 批量请求id
     * @return 查询结果
     */
    OpRes<JSONObject> queryResult(String requestId);
}
