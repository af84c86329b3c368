package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

/**
 * A single entry point where processName chooses the graph analysis to run.
 */
public interface GraphAnalysisServer {
    Map<String, Object> commonProcess(String baseIdentity, String processName, Map<String, String> params,  String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage);
}
