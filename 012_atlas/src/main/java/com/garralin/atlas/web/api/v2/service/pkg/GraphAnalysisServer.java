package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

/**
 * A single entry point where analysisType chooses the graph analysis to run.
 */
public interface GraphAnalysisServer {
    Map<String, Object> commonProcess(String layerName, String tableName, Map<String, String> map,  String fieldList, boolean returnDesc, String analysisType, String name, String authorization, String userInfo);
}
