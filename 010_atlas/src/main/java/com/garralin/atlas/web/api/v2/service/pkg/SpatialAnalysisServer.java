package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialAnalysisServer {

   Map<String, Object> intersectionProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> eraseProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> updateProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> clipProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> unionProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String mediumFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> identityProcess(String firstLayerId, String secondLayerId, String firstFieldStr, String secondFieldStr, String mediumFieldStr, String layerFieldStr, Map<String, String> layerNameStr, String taskName, boolean taskOverride, String taskDir, String requestMetaData, String responseMetaData);

   Map<String, Object> dissolveProcess(String layerId, Map<String, String> fieldStr, String layerFieldStr, boolean isGroup, String layerNameStr, String taskName, String taskDir);

   Map<String, Object> distinctProcess(String layerId, String fieldStr, String layerNameStr,
        boolean taskOverride, String taskName, String taskDir, String crs);

   Map<String, Object> connectivityProcess(String layerId, Map<String, String> fieldStr, String layerNameStr,boolean isGroup, String taskName, String taskDir, String crs);

   Map<String, Object> bufferProcess(String layerId, Map<String, String> fieldStr, String layerNameStr, String type, boolean isGroup, String taskName, String taskDir, String crs);

   Map<String, Object> gridSplit(String layerId, Map<String, String> fieldStr, String layerFieldStr, boolean unionSplit, String layerNameStr, String taskName, String taskDir);

   Map<String, Object> assignProcess(String leftLayerId, String rightLayerId, String leftAssignFields,
       String rightAssignFields, String expressions, String selfDefineRateStr,
       boolean selfDefineRate, String layerNameStr, String taskName,
       boolean matchKeys, String joinFields, String taskDir, String crs);
}
