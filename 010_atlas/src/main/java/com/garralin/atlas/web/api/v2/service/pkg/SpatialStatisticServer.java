/*
 * Declares the spatial statistic operations, each returning a Map<String, Object>. Each takes a
 * base layer identity and options as string pairs, and ends with a result identity, a persistDisk
 * flag, a persist URL, and task and job ids.
 */
package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialStatisticServer {

    Map<String, Object> calculateProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    Map<String, Object> byDictProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    /**
     * Only byShapeProcess and sqlProcess take a second layer. The first also takes a row property
     * field and a value field; the second takes a suffix for each layer.
     */
    Map<String, Object> byShapeProcess(String baseIdentity, String filterSql, String staticIdentity, String rowPropertyField, String valueField, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    Map<String, Object> gridStatistic(String baseIdentity, boolean saveShape, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    Map<String, Object> groupByProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    Map<String, Object> sqlProcess(String baseIdentity, String baseSuffix, String otherIdentity, String otherSuffix, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);

    Map<String, Object> balanceDiffProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId);
}
