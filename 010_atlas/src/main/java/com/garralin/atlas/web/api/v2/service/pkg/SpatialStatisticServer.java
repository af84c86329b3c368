package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialStatisticServer {

    Map<String, Object> calculateProcess(String firstLayerId, Map<String, String> firstFieldStr, String layerFieldStr, boolean isGroup, String layerNameStr, String taskName, String taskDir);

    Map<String, Object> byDictProcess(String firstLayerId, String secondLayerId, Map<String, String> firstFieldStr, String taskName, boolean taskOverride, String proType, String taskMeta, String taskDir);

    Map<String, Object> byShapeProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String proType, String taskMeta, String taskDir);

    Map<String, Object> gridStatistic(String firstLayerId, boolean specialStatType, Map<String, String> firstFieldStr, String layerNameStr, boolean typeBoolean, String taskName, String proType, String taskMeta);

    Map<String, Object> groupByProcess(String layerId, String fieldStr, Map<String, String> layerFieldStr, String layerNameStr, boolean taskOverride, String taskName, String taskDir, String crs);

    Map<String, Object> sqlProcess(String nativeSql, String fieldStr, String userId, String layerFieldStr, Map<String, String> businessId, String serviceId, boolean indexId, String indexName, String catalogId, String ftype);

    Map<String, Object> balanceDiffProcess(String layerId, Map<String, String> fieldStr, String layerNameStr, boolean specialStatType, String taskName, String proType, String taskMeta);
}
