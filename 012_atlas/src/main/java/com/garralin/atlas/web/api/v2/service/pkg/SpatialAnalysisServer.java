/*
 * Declares the spatial analysis operations: overlay of a base layer with an overlay layer,
 * dissolve, distinct, connectivity, buffer, grid splitting and overlay assignment. Each method
 * returns a String-to-Object map and takes an authorization string. Each also takes a returnDesc
 * flag, except gridSplit, whose boolean is isPart.
 */
package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialAnalysisServer {

    /**
     * Intersection, erase and clip share one signature: the base layer, name and field, then the
     * overlay layer and name, options, output fields, dataType and name.
     */
    Map<String, Object> intersectionProcess(String baseLayer, String baseName, String baseField, String overlayLayer, String overlayName, Map<String, String> optionalParam, String outputFields, boolean returnDesc, String dataType, String name, String authorization);
    Map<String, Object> eraseProcess(String baseLayer, String baseName, String baseField, String overlayLayer, String overlayName, Map<String, String> optionalParam, String outputFields, boolean returnDesc, String dataType, String name, String authorization);
    Map<String, Object> clipProcess(String baseLayer, String baseName, String baseField, String overlayLayer, String overlayName, Map<String, String> optionalParam, String outputFields, boolean returnDesc, String dataType, String name, String authorization);

    /**
     * Union and identity add an isPolyLine argument after the overlay name; it is a String, not a
     * boolean.
     */
    Map<String, Object> unionProcess(String baseLayer, String baseName, String baseField, String overlayLayer, String overlayName, String isPolyLine, Map<String, String> optionalParam, String outputFields, boolean returnDesc, String dataType, String name, String authorization);
    Map<String, Object> identityProcess(String baseLayer, String baseName, String baseField, String overlayLayer, String overlayName, String isPolyLine, Map<String, String> optionalParam, String outputFields, boolean returnDesc, String dataType, String name, String authorization);
    Map<String, Object> dissolveProcess(String sourceLayer, Map<String, String> optionalParams, String polygonAreaThreshold, boolean returnDesc, String resultName, String uuid, String authorization);

    /**
     * rowNumber arrives as a String, as does polygonAreaThreshold in dissolveProcess.
     */
    Map<String, Object> distinctProcess(String layerName, String distinctType, String columnName, boolean returnDesc, String rowNumber, String disType, String authorization);
    /**
     * Connectivity and buffer end with userInfo after authorization, unlike the overlay methods.
     */
    Map<String, Object> connectivityProcess(String layerName, Map<String, String> map, String bufferCarrierType, boolean returnDesc, String name, String authorization, String userInfo);
    Map<String, Object> bufferProcess(String sourceLayerName, Map<String, String> optionalParamsMap, String sourceFieldName, String bufferLayerName, boolean returnDesc, String name, String authorization, String userInfo);
    Map<String, Object> gridSplit(String outputLevel, Map<String, String> optionalParams, String baseBoundary, boolean isPart, String dataType, String name, String authorization);

    /**
     * This is the only method here that takes a userId, and it has a boolean
     * clearOriginAssignField besides returnDesc.
     */
    Map<String, Object> assignProcess( String sourceColumn, String sourceTable, String policy, String key, String statisticColumn, String assignField, boolean clearOriginAssignField, String job, String resultName, boolean returnDesc, String name, String authorization, String userId); // 叠加赋值

}
