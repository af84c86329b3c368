/*
 * Every public method follows the same path. It loads the input layers through DataServer and
 * builds intermediate temp layers with the private unitary and filter helpers or a direct binary
 * call. It ends with run, which names the result from resultIdentity, picks the unitary, binary or
 * list rpc call, saves the result when persistDisk is set and returns the fixed done message. Temp
 * layers are named TEMP_LAYER_PREFIX plus "_st_" plus a fresh UUID. Each load and rpc call gets
 * its own fresh UUID as job id; the caller's jobId reaches only saveVectorLayer.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl;

import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.dto.pack.CreateOidLayerInfo;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.service.pkg.SpatialStatisticServer;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.InputParamUtils;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Statistics packages: load the layers named by their identities, run the statistic process on the
 * Spark side into the result layer, and save it when persistDisk is set. Arguments follow the
 * controller's order.
 */
@Service
public class SpatialStatisticServerImpl implements SpatialStatisticServer {
    private static final Logger log = LoggerFactory.getLogger(SpatialStatisticServerImpl.class);

    @Autowired
    private RpcClientProxy client;

    @Autowired
    private DataServer dataServer;

    @Autowired
    private Constants constants;

    /**
     * The concrete class is injected for createOid, whose result gives the new layer's name and
     * its oid field name.
     */
    @Autowired
    private SpatialAnalysisServerImpl spatialAnalysisServer;

    @Override
    public Map<String, Object> calculateProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        // The load takes its parameters from the input vector entries of params and applies no
        // filter.
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(params), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.calculateProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成面积计算!");
    }

    @Override
    public Map<String, Object> byDictProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        // Loaded with the filter's load parameters, then cut to the matching rows by filter; a
        // blank filterSql skips the second step.
        String baseLayerName = filter(dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID()), filterSql, taskId);
        return run(layers(baseLayerName), constants.statisticByColumnProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成交叉统计!");
    }

    /**
     * The base layer is first intersected with the statistic shapes, then counted by column: one row
     * per statistic shape, by its oid, unless the caller names the group field.
     */
    @Override
    public Map<String, Object> byShapeProcess(String baseIdentity, String filterSql, String staticIdentity, String rowPropertyField, String valueField, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = filter(dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID()), filterSql, taskId);
        CreateOidLayerInfo shapes = spatialAnalysisServer.createOid(dataServer.loadVectorLayer(staticIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID()), taskId, UUIDUtils.getUUID());
        String staticLayerName = shapes.getLayerName();
        // putIfAbsent writes into the caller's map, which then reaches both the intersection and
        // the statistic process.
        params.putIfAbsent(constants.staticByColPropertyField(), shapes.getOidName());
        String intersectionLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_st_" + UUIDUtils.getUUID();
        // The filtered base layer is the first input and the shapes are the second.
        String message = client.getSparkRpcClientApi().binaryProcess(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                AtlasTagUtils.getAtlasRpcDataTag(staticLayerName), constants.intersectionProcessName(), params,
                AtlasTagUtils.getAtlasRpcDataTag(intersectionLayerName), taskId, UUIDUtils.getUUID());
        log.info(message);
        // The list holds one layer, so run makes a unitary statistic call on the intersection.
        return run(layers(intersectionLayerName), constants.statisticByColumnProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成按图形统计!");
    }

    /**
     * The layer is split by the grid (the code field names each cell's parts), then counted by
     * column: one row per cell, one column per value of the statistic field, holding the summed
     * recomputed fields. With saveShape each row gets its cell's shape: the union of the cell's
     * parts (dissolved by the code field), joined to the statistic by the code field.
     */
    @Override
    public Map<String, Object> gridStatistic(String baseIdentity, boolean saveShape, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(params), taskId, UUIDUtils.getUUID());
        // The grid split gets the full params, and its output feeds every later step.
        String gridLayerName = unitary(baseLayerName, constants.gridSplitProcessName(), params, taskId);
        if (!saveShape) {
            // Without shapes, the statistic writes straight into the result layer.
            return run(layers(gridLayerName), constants.statisticByColumnProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成网格统计!");
        }
        // Read from the statistic's group-field key, so cells are dissolved and joined by the same
        // field the statistic groups by.
        String codeField = params.get(constants.staticByColPropertyField());
        // With shapes, the statistic goes to a temp layer, since the result is the join built
        // below.
        String statisticLayerName = unitary(gridLayerName, constants.statisticByColumnProcessName(), params, taskId);
        Map<String, String> shapeParams = new HashMap<>();
        // The dissolve gets only the group field, none of the caller's params.
        shapeParams.put(constants.dissolveGroupFields(), codeField);
        List<String> layerNames = layers(unitary(gridLayerName, constants.dissolveProcessName(), shapeParams, taskId));
        // The order matters: the dissolved shapes come first and the statistics second, so run
        // gets two entries and makes a binary join with the shapes on the left.
        layerNames.add(statisticLayerName);
        Map<String, String> joinParams = new HashMap<>();
        joinParams.put(constants.fieldJoinLeftBaseFields(), codeField);
        joinParams.put(constants.fieldJoinRightBaseFields(), codeField);
        return run(layerNames, constants.fieldJoinProcessName(), joinParams, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成网格统计!");
    }

    @Override
    public Map<String, Object> groupByProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        // Same load and filter as byDictProcess; only the process differs.
        String baseLayerName = filter(dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID()), filterSql, taskId);
        return run(layers(baseLayerName), constants.statisticProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成分组统计!");
    }

    /**
     * The SQL reads the base layer, and the other layer when one is given; their suffixes go to
     * the process as one comma-separated value.
     */
    @Override
    public Map<String, Object> sqlProcess(String baseIdentity, String baseSuffix, String otherIdentity, String otherSuffix, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        // SQL inputs are loaded with no parameters, so no filter or input settings apply.
        List<String> layerNames = layers(dataServer.loadVectorLayer(baseIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID()));
        List<String> suffixes = new ArrayList<>();
        // defaultString keeps a null suffix as an empty string, so each suffix stays at its
        // layer's position: base "_a" with other "_b" gives "_a,_b", and a blank base with other
        // "_b" gives ",_b".
        suffixes.add(StringUtils.defaultString(baseSuffix));
        if (StringUtils.isNotBlank(otherIdentity)) {
            layerNames.add(dataServer.loadVectorLayer(otherIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID()));
            suffixes.add(StringUtils.defaultString(otherSuffix));
        }
        // When both suffixes are blank, the key is not set at all.
        if (StringUtils.isNotBlank(baseSuffix) || StringUtils.isNotBlank(otherSuffix)) {
            params.put(constants.sqlTableExtentSuffix(), StringUtils.join(suffixes, ","));
        }
        // true forces the list call even for one or two layers.
        return run(layerNames, true, constants.runSqlProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成SQL统计!");
    }

    @Override
    public Map<String, Object> balanceDiffProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.statisticBalanceDiffName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成面积平差!");
    }

    /**
     * Returns a mutable ArrayList because gridStatistic and sqlProcess add a second layer to it.
     */
    private static List<String> layers(String layerName) {
        List<String> layerNames = new ArrayList<>();
        layerNames.add(layerName);
        return layerNames;
    }

    /**
     * The rows of the layer that match filterSql, as a new temp layer (a load reads its filter for
     * the schema only); a blank filter keeps the layer.
     */
    private String filter(String layerName, String filterSql, String taskId) {
        // A blank filter causes no rpc call and no temp layer.
        if (StringUtils.isBlank(filterSql)) {
            return layerName;
        }
        Map<String, String> filterParams = new HashMap<>();
        // The filter process gets only the expression, none of the caller's params.
        filterParams.put(constants.filterExpression(), filterSql);
        return unitary(layerName, constants.filterProcessName(), filterParams, taskId);
    }

    /**
     * Runs a unitary process into a new temp layer and gives its name.
     */
    private String unitary(String layerName, String processName, Map<String, String> params, String taskId) {
        // A fresh UUID on each call keeps the temp layer names distinct.
        String resultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_st_" + UUIDUtils.getUUID();
        log.info(client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(layerName), processName,
                params, AtlasTagUtils.getAtlasRpcDataTag(resultLayerName), taskId, UUIDUtils.getUUID()));
        return resultLayerName;
    }

    private Map<String, Object> run(List<String> layerNames, String processName, Map<String, String> params, String resultIdentity,
                                    boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage) {
        // Every caller except sqlProcess comes through here, so for them the layer count alone
        // picks the call.
        return run(layerNames, false, processName, params, resultIdentity, persistDisk, persistUrl, taskId, jobId, doneMessage);
    }

    /**
     * One layer runs as a unitary process, two as a binary process, more (or a list process such as
     * sql) as a list process.
     */
    private Map<String, Object> run(List<String> layerNames, boolean isListProcess, String processName, Map<String, String> params, String resultIdentity,
                                    boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage) {
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        AtlasRpcDataTag resultTag = AtlasTagUtils.getAtlasRpcDataTag(resultLayerName);
        String message;
        // For example, sqlProcess with one layer skips both branches because isListProcess is
        // true, and sends a one-tag list; three layers always go to the list call.
        if (layerNames.size() == 1 && !isListProcess) {
            message = client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(layerNames.get(0)),
                    processName, params, resultTag, taskId, UUIDUtils.getUUID());
        } else if (layerNames.size() == 2 && !isListProcess) {
            message = client.getSparkRpcClientApi().binaryProcess(AtlasTagUtils.getAtlasRpcDataTag(layerNames.get(0)),
                    AtlasTagUtils.getAtlasRpcDataTag(layerNames.get(1)), processName, params, resultTag, taskId, UUIDUtils.getUUID());
        } else {
            List<AtlasRpcDataTag> dataTags = new ArrayList<>();
            // The tags keep the list's order.
            layerNames.forEach(layerName -> dataTags.add(AtlasTagUtils.getAtlasRpcDataTag(layerName)));
            message = client.getSparkRpcClientApi().listProcess(dataTags, processName, params, resultTag, taskId, UUIDUtils.getUUID());
        }
        log.info(message);
        if (persistDisk) {
            // Only here is the caller's jobId used, and params are not passed to the save.
            dataServer.saveVectorLayer(resultLayerName, persistUrl, taskId, jobId);
        }
        // The rpc message is only logged; the response always carries the fixed message.
        return ResponseBuilder.buildSuccess(doneMessage);
    }
}
