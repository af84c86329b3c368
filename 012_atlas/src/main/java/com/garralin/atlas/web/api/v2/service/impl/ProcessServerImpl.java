/*
 * Turns data names into AtlasRpcDataTag values with AtlasTagUtils and calls the Spark rpc api
 * through RpcClientProxy, passing the caller's params, task id and job id unchanged. Methods that
 * return a Map wrap the api's message string with buildSuccess. filterProcess and
 * calculatorProcess return the bare message and take their process name from Constants.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.service.ProcessServer;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs one process on the Spark side through the rpc client. Data names come before the process
 * name, in the order the callers pass them.
 */
@Service
public class ProcessServerImpl implements ProcessServer {

    @Autowired
    private RpcClientProxy client;

    @Autowired
    private Constants constants;

    @Override
    public Map<String, Object> nilProcess(String processName, Map<String, String> params, String resultName, String taskId, String jobId) {
        // A nil process has no input data, only the result tag.
        return ResponseBuilder.buildSuccess(client.getSparkRpcClientApi().nilProcess(
                processName, params, AtlasTagUtils.getAtlasRpcDataTag(resultName), taskId, jobId));
    }

    @Override
    public Map<String, Object> unitaryProcess(String dataName, String processName, Map<String, String> params, String resultName, String taskId, String jobId) {
        return ResponseBuilder.buildSuccess(unitary(dataName, processName, params, resultName, taskId, jobId));
    }

    @Override
    public Map<String, Object> binaryProcess(String dataName1, String dataName2, String processName, Map<String, String> params, String resultName, String taskId, String jobId) {
        // The first and second inputs keep the order of dataName1 and dataName2.
        return ResponseBuilder.buildSuccess(client.getSparkRpcClientApi().binaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(dataName1), AtlasTagUtils.getAtlasRpcDataTag(dataName2),
                processName, params, AtlasTagUtils.getAtlasRpcDataTag(resultName), taskId, jobId));
    }

    /**
     * dataNames is a comma-separated list of data names.
     */
    @Override
    public Map<String, Object> listProcess(String dataNames, String processName, Map<String, String> params, String resultName, String taskId, String jobId) {
        // split drops empty entries and trim strips spaces, so "a, b,,c" gives tags for a, b and c
        // in that order; with a null dataNames, split returns null and Arrays.stream throws
        // NullPointerException.
        List<AtlasRpcDataTag> dataTags = Arrays.stream(StringUtils.split(dataNames, ','))
                .map(String::trim).map(AtlasTagUtils::getAtlasRpcDataTag).collect(Collectors.toList());
        return ResponseBuilder.buildSuccess(client.getSparkRpcClientApi().listProcess(
                dataTags, processName, params, AtlasTagUtils.getAtlasRpcDataTag(resultName), taskId, jobId));
    }

    @Override
    public String filterProcess(String dataName, Map<String, String> params, String resultName, String taskId, String jobId) {
        return unitary(dataName, constants.filterProcessName(), params, resultName, taskId, jobId);
    }

    @Override
    public String calculatorProcess(String dataName, Map<String, String> params, String resultName, String taskId, String jobId) {
        return unitary(dataName, constants.fieldCalculatorProcessName(), params, resultName, taskId, jobId);
    }

    /**
     * unitaryProcess, filterProcess and calculatorProcess all end here, so a change to the tags or
     * the argument order affects all three.
     */
    private String unitary(String dataName, String processName, Map<String, String> params, String resultName, String taskId, String jobId) {
        return client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(dataName),
                processName, params, AtlasTagUtils.getAtlasRpcDataTag(resultName), taskId, jobId);
    }
}
