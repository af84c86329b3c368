package com.garralin.atlas.web.api.v2.service.pkg.impl;

import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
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

    @Override
    public Map<String, Object> calculateProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(params), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.calculateProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成面积计算!");
    }

    @Override
    public Map<String, Object> byDictProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.statisticByColumnProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成交叉统计!");
    }

    /**
     * The base layer is first intersected with the statistic shapes, then counted by column.
     */
    @Override
    public Map<String, Object> byShapeProcess(String baseIdentity, String filterSql, String staticIdentity, String rowPropertyField, String valueField, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID());
        String staticLayerName = dataServer.loadVectorLayer(staticIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID());
        String intersectionLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_st_" + UUIDUtils.getUUID();
        String message = client.getSparkRpcClientApi().binaryProcess(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                AtlasTagUtils.getAtlasRpcDataTag(staticLayerName), constants.intersectionProcessName(), params,
                AtlasTagUtils.getAtlasRpcDataTag(intersectionLayerName), taskId, UUIDUtils.getUUID());
        log.info(message);
        return run(layers(intersectionLayerName), constants.statisticByColumnProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成按图形统计!");
    }

    /**
     * Without saveShape the geometry column is removed from the grid statistic.
     */
    @Override
    public Map<String, Object> gridStatistic(String baseIdentity, boolean saveShape, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(params), taskId, UUIDUtils.getUUID());
        if (saveShape) {
            return run(layers(baseLayerName), constants.gridSplitProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成网格统计!");
        }
        String gridLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_st_" + UUIDUtils.getUUID();
        log.info(client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName), constants.gridSplitProcessName(),
                params, AtlasTagUtils.getAtlasRpcDataTag(gridLayerName), taskId, UUIDUtils.getUUID()));
        RpcDescDataRespond gridLayerDesc = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(gridLayerName), taskId, UUIDUtils.getUUID());
        Map<String, String> removeParams = new HashMap<>();
        removeParams.put(constants.fieldRemoveProcessRmFields(), gridLayerDesc.getDataDescOrDefault(constants.dataDescDefaultGeometry(), ""));
        return run(layers(gridLayerName), constants.fieldRemoveProcessName(), removeParams, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成网格统计!");
    }

    @Override
    public Map<String, Object> groupByProcess(String baseIdentity, String filterSql, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(filterSql), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.statisticProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成分组统计!");
    }

    /**
     * The SQL reads the base layer, and the other layer when one is given; their suffixes go to
     * the process as one comma-separated value.
     */
    @Override
    public Map<String, Object> sqlProcess(String baseIdentity, String baseSuffix, String otherIdentity, String otherSuffix, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        List<String> layerNames = layers(dataServer.loadVectorLayer(baseIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID()));
        List<String> suffixes = new ArrayList<>();
        suffixes.add(StringUtils.defaultString(baseSuffix));
        if (StringUtils.isNotBlank(otherIdentity)) {
            layerNames.add(dataServer.loadVectorLayer(otherIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID()));
            suffixes.add(StringUtils.defaultString(otherSuffix));
        }
        if (StringUtils.isNotBlank(baseSuffix) || StringUtils.isNotBlank(otherSuffix)) {
            params.put(constants.sqlTableExtentSuffix(), StringUtils.join(suffixes, ","));
        }
        return run(layerNames, true, constants.runSqlProcessName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成SQL统计!");
    }

    @Override
    public Map<String, Object> balanceDiffProcess(String baseIdentity, Map<String, String> params, String resultIdentity, boolean persistDisk, String persistUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, new HashMap<>(), taskId, UUIDUtils.getUUID());
        return run(layers(baseLayerName), constants.statisticBalanceDiffName(), params, resultIdentity, persistDisk, persistUrl, taskId, jobId, "完成面积平差!");
    }

    private static List<String> layers(String layerName) {
        List<String> layerNames = new ArrayList<>();
        layerNames.add(layerName);
        return layerNames;
    }

    private Map<String, Object> run(List<String> layerNames, String processName, Map<String, String> params, String resultIdentity,
                                    boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage) {
        return run(layerNames, false, processName, params, resultIdentity, persistDisk, persistUrl, taskId, jobId, doneMessage);
    }

    /**
     * One layer runs as a unitary process, several (or a list process such as sql) as a list
     * process.
     */
    private Map<String, Object> run(List<String> layerNames, boolean isListProcess, String processName, Map<String, String> params, String resultIdentity,
                                    boolean persistDisk, String persistUrl, String taskId, String jobId, String doneMessage) {
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        AtlasRpcDataTag resultTag = AtlasTagUtils.getAtlasRpcDataTag(resultLayerName);
        String message;
        if (layerNames.size() == 1 && !isListProcess) {
            message = client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(layerNames.get(0)),
                    processName, params, resultTag, taskId, UUIDUtils.getUUID());
        } else {
            List<AtlasRpcDataTag> dataTags = new ArrayList<>();
            layerNames.forEach(layerName -> dataTags.add(AtlasTagUtils.getAtlasRpcDataTag(layerName)));
            message = client.getSparkRpcClientApi().listProcess(dataTags, processName, params, resultTag, taskId, UUIDUtils.getUUID());
        }
        log.info(message);
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, persistUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess(doneMessage);
    }
}
