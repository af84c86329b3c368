/*
 * Declares the spatial statistics operations, each returning a String-to-Object map and taking a
 * returnDesc flag and an authorization string.
 */
package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialStatisticServer {

    /**
     * calculateProcess and groupByProcess take the statistic definitions as a map, whereas
     * byShapeProcess passes statisticalFieldMap as a String.
     */
    Map<String, Object>  calculateProcess(String sourceName,Map<String, String> statisticalFieldMap, String sourceTable, boolean returnDesc, String name, String uuid, String authorization);
    Map<String, Object>  byDictProcess(String sourceName,String dictSpatial,Map<String, String> optionalParamsMap, String resultName, boolean returnDesc, String uuid, String name, String authorization);
    Map<String, Object>  byShapeProcess(String sourceName,String filterValue,String filterType, String statisticalFieldName, String statisticalFieldMap, Map<String, String> optionalParamsMap, String sourceFieldList, boolean returnDesc, String uuid, String name, String authorization);

    /**
     * gridStatistic orders its trailing arguments differently: authorization, then userId, then
     * resultName.
     */
    Map<String, Object>  gridStatistic(String sourceName, boolean isEmpty, Map<String, String> calculateMethodMap, String fieldList, boolean returnDesc, String authorization, String userId, String resultName);
    Map<String, Object>  groupByProcess(String sourceName,String groupField,Map<String, String> statisticalFieldMap, String spatialReference, boolean returnDesc, String name, String uuid, String authorization);
    /**
     * sqlProcess takes the SQL text and a viewName alongside the vector name.
     */
    Map<String, Object>  sqlProcess(String vectorName, String sqlText, String viewName, String dictSpatial, Map<String, String> optionalParamsMap, String resultName, boolean returnDesc, String uuid, String name, String authorization);

}
