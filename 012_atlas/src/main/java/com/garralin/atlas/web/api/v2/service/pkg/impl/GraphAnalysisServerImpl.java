/*
 * Runs one graph process in three ordered steps: load the base graph, run the process from it into
 * a result graph named from resultIdentity, then save that graph if asked. The rpc message is only
 * logged; the response always carries doneMessage.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl;

import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.service.pkg.GraphAnalysisServer;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Graph analytics: load the graph named by its identity, run the graph process into the result
 * graph, and save it when persistDisk is set. Arguments follow the controller's order.
 */
@Service
public class GraphAnalysisServerImpl implements GraphAnalysisServer {
    private static final Logger log = LoggerFactory.getLogger(GraphAnalysisServerImpl.class);

    @Autowired
    private RpcClientProxy client;

    @Autowired
    private DataServer dataServer;

    @Override
    public Map<String, Object> commonProcess(String baseIdentity, String processName, Map<String, String> params, String resultIdentity,
                                             boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage) {
        // The load gets no parameters and a fresh UUID as its job id.
        String baseGraphName = dataServer.loadGraphLayer(baseIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID());
        String resultGraphName = dataServer.generalResultLayerName(resultIdentity);
        // The process call also gets a fresh UUID; the caller's jobId is used only by the save.
        String message = client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(baseGraphName),
                processName, params, AtlasTagUtils.getAtlasRpcDataTag(resultGraphName), taskId, UUIDUtils.getUUID());
        log.info(message);
        if (persistDisk) {
            // The process params are passed to the save as well.
            dataServer.saveGraphLayer(resultGraphName, persistUrl, params, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess(doneMessage);
    }
}
