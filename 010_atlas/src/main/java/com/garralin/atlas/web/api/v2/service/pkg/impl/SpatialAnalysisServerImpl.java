/*
 * Runs vector spatial-analysis workflows (intersection, clip, erase, update, union, identity,
 * overlay assignment, dissolve, distinct, connectivity, buffer and grid split) by chaining remote
 * Spark operators on named layers. Each public workflow loads its inputs through DataServer,
 * derives a result layer name, runs its operator chain, and saves the result only when persistDisk
 * is set. Two-layer overlays go through overlay: it filters both inputs, reprojects the other
 * layer to the base CRS, optionally adds area fields, runs the binary operator, then either
 * renames the output or rescales chosen fields by area ratio with generated SQL. Intermediate
 * steps write to temporary layers named from AtlasDataName.TEMP_LAYER_PREFIX plus a fresh UUID, so
 * each call gets its own intermediate names.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.common.error.DuplicateException;
import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.common.error.NotImplementedException;
import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.common.error.ParamException;
import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.function.parser.common.FunctionDSLParser;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.dto.LayerIdentityDto;
import com.garralin.atlas.web.api.v2.dto.pack.ComputeLayerInfo;
import com.garralin.atlas.web.api.v2.dto.pack.CreateOidLayerInfo;
import com.garralin.atlas.web.api.v2.dto.vector.FieldInfo;
import com.garralin.atlas.web.api.v2.job.JobManager;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.service.ProcessServer;
import com.garralin.atlas.web.api.v2.service.pkg.SpatialAnalysisServer;
import com.garralin.atlas.web.api.v2.service.pkg.impl.assigin.AssignFunctionPlan;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.GeometryBoundaryUtils;
import com.garralin.atlas.web.api.v2.utils.InputParamUtils;
import com.garralin.atlas.web.api.v2.utils.PluginParallelManager;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;
import com.garralin.atlas.web.api.v2.utils.RpcRespondUtils;
import com.garralin.atlas.web.api.v2.utils.RpcNameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpatialAnalysisServerImpl implements SpatialAnalysisServer {

    private static final Logger log = LoggerFactory.getLogger(SpatialAnalysisServerImpl.class);
    /**
     * Appended to a recomputed field's name to keep its pre-overlay value beside the rescaled one,
     * e.g. pop becomes pop_bak unless that name is already taken.
     */
    private static final String BAK_FIELD_SUFFIX = "_bak";
    /**
     * Generated area fields are named this prefix, an underscore and a UUID (area_<uuid>), so they
     * are unlikely to clash with user fields.
     */
    private static final String AREA_FIELD_PREFIX = "area";
    /**
     * Generated oid fields follow the same scheme: oid_<uuid>.
     */
    private static final String OID_FIELD_PREFIX = "oid";
    /**
     * Dissolve types accepted by buffer, compared case-insensitively; NONE or a blank value means
     * the buffer output is renamed to the result without dissolving.
     */
    private static final String DISSOLVE_TYPE_NONE = "NONE";
    /**
     * Recognised by buffer but rejected there with NotImplementedException.
     */
    private static final String DISSOLVE_TYPE_GRID = "GRID";
    /**
     * Selects the connected-components, dissolve and rename chain in buffer; bufferProcess also
     * routes this type through PluginParallelManager.
     */
    private static final String DISSOLVE_TYPE_CONNECTIVITY = "CONNECT";
    /**
     * Ratio handed to GeometryBoundaryUtils.getExtraFilter whenever an extra spatial filter is
     * derived for overlay inputs.
     */
    private static final Double OVERLAY_OPTIMIZE_RATE = 0.5;

    /***** ************************************************************************************************************* 基础依赖 *****/

    @Autowired
    private Constants constants;

    /**
     * Loads input layers into named layers, derives result layer names, renames layers and saves
     * results to disk.
     */
    @Autowired
    private DataServer dataServer;

    /**
     * Shared Jackson mapper used by toJSON and fromJSON for logging, assign-type parsing and
     * identity DTOs.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Gives access to the Spark RPC API: descData for layer metadata, unitaryProcess and
     * listProcess for operators, persistData for caching.
     */
    @Autowired
    private RpcClientProxy client;

    /**
     * Wraps filter, calculator, unary and binary operator calls that take plain layer names
     * instead of RPC tags.
     */
    @Autowired
    private ProcessServer processServer;

    /**
     * Passed only to PluginParallelManager.runPlugin for the connectivity-style workflows.
     */
    @Autowired
    private JobManager jobManager;

    /*****************************************************************************************************************************
     * ********************************************************** 空间叠加类 **********************************************
     ****************************************************************************************************************************/

    @Override
    public Map<String, Object> intersectionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                                   String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity,
                                                   boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // Every overlay workflow has the same shape: resolve the operator name, load both layers
        // with their filters converted by InputParamUtils, derive the result name, run overlay,
        // then optionally save.
        String processName = constants.intersectionProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // The isMem flags are true when loadVectorLayer returned the identity string itself as the
        // layer name; a true flag makes overlayFilterPrepare skip the derived spatial filter for
        // that layer. recomputeOtherFields is null, so only base fields can be rescaled.
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null, processName, intersectionParams, resultLayerName, taskId);

        // Saving comes after the whole chain; with persistDisk false the result exists only as the
        // named layer resultLayerName.
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合求交流程!");
    }

    @Override
    public Map<String, Object> clipProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                           String otherIdentity, String otherFilter, Map<String, String> intersectionParams,
                                           String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // Same flow as intersection; clip is one of the operators for which overlayFilterPrepare
        // narrows both the base and the other layer spatially.
        String processName = constants.clipProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null, processName, intersectionParams, resultLayerName, taskId);

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合裁切流程!");
    }

    @Override
    public Map<String, Object> eraseProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                            String otherIdentity, String otherFilter, Map<String, String> intersectionParams,
                                            String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // For erase, overlayFilterPrepare narrows only the other layer spatially; every filtered
        // base feature stays in the input.
        String processName = constants.eraseProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null, processName, intersectionParams, resultLayerName, taskId);

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合擦除流程!");
    }

    @Override
    public Map<String, Object> updateProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // The update operator is not in overlayFilterPrepare's list, so both inputs receive only
        // their attribute filters.
        String processName = constants.updateProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null, processName, intersectionParams, resultLayerName, taskId);

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合擦除流程!");
    }

    @Override
    public Map<String, Object> unionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                            String unionIdentity, String otherFilter, String recomputeOtherFields,
                                            Map<String, String> params, String resultIdentity, boolean persistDisk,
                                            String resultUrl, String taskId, String jobId) {
        // Union is the overlay that passes recomputeOtherFields, so fields from both sides may be
        // rescaled; it gets no derived spatial filter either.
        String processName = constants.unionProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(unionIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(unionIdentity, otherLayerName),
                otherFilter, recomputeOtherFields, processName, params, resultLayerName, taskId);

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合联合流程!");
    }

    @Override
    public Map<String, Object> assignProcess(String baseIdentity, String baseFilter, String otherIdentity,
                                             String otherFilter, String assignFields, String assignType,
                                             boolean isConsiderNull, String defaultValue, String resultIdentity,
                                             boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // No operator name is looked up here because overlayAssign always uses the intersection
        // operator internally.
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlayAssign(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName), otherFilter,
                assignFields, assignType, isConsiderNull, defaultValue, resultLayerName, taskId);


        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合叠加赋值流程!");
    }

    @Override
    public Map<String, Object> identityProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                               String otherIdentity, String otherFilter, String recomputeOtherFields,
                                               Map<String, String> identityParams, String resultIdentity,
                                               boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // For identity, overlayFilterPrepare narrows only the other layer spatially, like erase.
        String processName = constants.identityProcessName();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getSourceFilterParams(baseFilter), taskId, UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity, InputParamUtils.getSourceFilterParams(otherFilter), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter, recomputeBaseFields, otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, recomputeOtherFields, processName, identityParams, resultLayerName, taskId);
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合标识分析流程!");
    }

    @Override
    public Map<String, Object> dissolveProcess(String baseIdentity, Map<String, String> dissolveParams,
                                               String resultIdentity, boolean persistDisk, String resultUrl,
                                               String taskId, String jobId) {
        String processName = constants.dissolveProcessName();
        // The same dissolveParams map serves both as load parameters via getInputVectorParams and
        // as the operator parameters below.
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(dissolveParams), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // Dissolve runs directly on the loaded layer with no filtering or reprojection, and the
        // caller's jobId is used as the RPC job id.
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                processName, dissolveParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayerName),
                taskId, jobId);
        log.info(message);
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合融合分析流程!");
    }

    @Override
    public Map<String, Object> distinctProcess(String baseIdentity, String recomputeFields, String resultIdentity,
                                               boolean persistDisk, String resultUrl, String taskId, String jobId) {
        // An empty parameter map means the layer is loaded without any input filter.
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(new HashMap<>()), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        distinct(baseLayerName, recomputeFields, taskId, resultLayerName);

        log.info("完成去重计算");
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合去重流程!");
    }

    @Override
    public Map<String, Object> connectivityProcess(String baseIdentity, Map<String, String> connectivityParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(connectivityParams), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // Connectivity runs inside PluginParallelManager; the Object[] order (layer, params,
        // result, task) must match the casts inside apply.
        PluginParallelManager.runPlugin("connectivity", new Function<Object[], Void>() {
            @Override
            public Void apply(Object[] objects) {
                connectivity((String) objects[0], (Map<String, String>) objects[1], (String) objects[2], (String) objects[3]);
                return null;
            }
        }, new Object[]{baseLayerName, connectivityParams, resultLayerName, taskId}, jobManager, jobId, taskId);

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合连通性分析流程!");
    }

    @Override
    public Map<String, Object> bufferProcess(String baseIdentity, Map<String, String> bufferParams, String dissolve_type, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(bufferParams), taskId, UUIDUtils.getUUID());

        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // Only the CONNECT dissolve type goes through the plugin manager; the array order matches
        // buffer's parameter order.
        if (DISSOLVE_TYPE_CONNECTIVITY.equalsIgnoreCase(dissolve_type)) {
            PluginParallelManager.runPlugin("connectivity", objects -> {
                buffer((String) objects[0], (Map<String, String>) objects[1], (String) objects[2], (String) objects[3], (String) objects[4]);
                return null;
            }, new Object[]{baseLayerName, bufferParams, dissolve_type, resultLayerName, taskId}, jobManager, jobId, taskId);
        } else {
            // All other types, including invalid ones, run inline; an unsupported type throws from
            // buffer only after the buffer operator has already run.
            buffer(baseLayerName, bufferParams, dissolve_type, resultLayerName, taskId);
        }

        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合缓冲分析流程!");
    }

    @Override
    public Map<String, Object> gridSplit(String baseIdentity, Map<String, String> splitParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String processName = constants.gridSplitProcessName();

        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(splitParams), taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // Unlike dissolveProcess, a fresh UUID rather than the caller's jobId is sent as the RPC
        // job id.
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                processName, splitParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayerName),
                taskId, UUIDUtils.getUUID());
        log.info(message);
        if (persistDisk) {
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成网格剖分!");
    }

    /*
     * @param baseLayerName: 基础图层
     * @param baseIsMem: 基础图层是否在中间区
     * @param baseFilter: 基础图层过滤条件
     * @param otherLayerName: 赋值图层
     * @param otherIsMem: 赋值图层是否在中间区
     * @param otherFilter: 赋值图层过滤条件
     * @param assignFields: 待赋值的字段
     * @param assignType: 赋值方式
     * @param isConsiderNull: 是否考虑空值
     * @param defaultValues
     * @param resultLayerName
     * @param taskId
     * @return: void
     * */
    public void overlayAssign(String baseLayerName, boolean baseIsMem, String baseFilter, String otherLayerName, boolean otherIsMem,
                         String otherFilter, String assignFields, String assignType, boolean isConsiderNull, String defaultValues,
                         String resultLayerName, String taskId) {
        // Overlay assignment: intersect the base with a value layer, aggregate chosen fields per
        // base feature with the assign function, then left-join the aggregates back onto the base
        // layer by oid.
        log.info("进入叠加赋值流程, 参数为 => baseFilter:" + baseFilter + ", otherFilter:" + otherFilter + ", assignFields:" +
                assignFields + ", assignType:" + assignType + ", isConsiderNull:" + toJSON(isConsiderNull) + ", defaultValues:" + defaultValues);
        // 检查赋值参数
        if (StringUtils.isBlank(assignFields)) {
            // A blank assignFields is rejected before any remote call is made.
            throw new ParamException("必须设置叠加赋值字段名称!", Thread.currentThread(), 3);
        }
        // LinkedHashMap keeps field order as written in assignFields, which later drives the
        // column order in the generated SQL.
        Map<String, String> fieldMap = new LinkedHashMap<>();
        Map<String, String> defaultValueMap = new LinkedHashMap<>();
        this.parseAssignParams(assignFields, defaultValues, fieldMap, defaultValueMap);
        log.info("赋值字段映射:" + toJSON(fieldMap));
        log.info("赋值字段默认值映射:" + toJSON(defaultValueMap));

        // 开始获取基础和叠加图层的元数据信息
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName), taskId, UUIDUtils.getUUID());
        Map<String, String> baseLayerDescMap = baseLayerInfo.getDataDescMap();
        // 检查赋值字段是否冲突
        List<String> baseLayerFieldNames = RpcRespondUtils.getVectorFieldInfo(baseLayerInfo).stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        // Target names are the map values; if any already exists in the base layer the final join
        // would produce duplicate columns, so the request is rejected.
        if (CollectionUtils.containsAny(baseLayerFieldNames, fieldMap.values())) {
            throw new DuplicateException(String.format("原始图层字段包含赋值后的字段，请重新设置赋值字段映射"), Thread.currentThread(), 3);
        }
        // Only layers whose metadata names a default geometry field can be assigned.
        if (StringUtils.isBlank(baseLayerDescMap.get(constants.dataDescDefaultGeometry()))) {
            throw new NotSupportException(String.format("不支持非空间图层进行叠加赋值操作"), Thread.currentThread(), 3);
        }

        RpcDescDataRespond otherLayerInfo = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(otherLayerName), taskId, UUIDUtils.getUUID());

        // 对基础和叠加图层进行属性筛选和空间筛选
        String bFilterLayerName = filter(baseLayerName, baseFilter, taskId, UUIDUtils.getUUID());
        String oFilterLayerName;
        if (!otherIsMem) {
            // Key 1 holds the derived filter for the other layer; when absent, null is passed to
            // addExtraFilter along with otherFilter.
            Map<Integer, String> spatialFilters = GeometryBoundaryUtils.getExtraFilter(baseLayerInfo, otherLayerInfo, OVERLAY_OPTIMIZE_RATE);
            String extraFilter = spatialFilters.getOrDefault(1, null);
            log.info("赋值图层新增空间筛选条件: " + extraFilter);
            oFilterLayerName = filter(otherLayerName, GeometryBoundaryUtils.addExtraFilter(otherFilter, extraFilter), taskId, UUIDUtils.getUUID());
        } else {
            oFilterLayerName = filter(otherLayerName, otherFilter, taskId, UUIDUtils.getUUID());
        }
        log.info("属性筛选后的基础图层为:" + bFilterLayerName);
        log.info("属性筛选后的叠加图层为:" + oFilterLayerName);

        // 坐标转换
        String otherTransLayerName = transFormCrs(oFilterLayerName, baseLayerDescMap.get(constants.dataDescCrs()), taskId, UUIDUtils.getUUID());
        log.info("坐标转换后的叠加图层为:" + otherTransLayerName);

        // 检查是否需要创建oid
        CreateOidLayerInfo createOidLayerInfo = createOid(bFilterLayerName, taskId, UUIDUtils.getUUID());

        log.info("针对" + baseLayerName + "进行赋值!");
        // 进行数据赋值
        String nAssignType = StringUtils.startsWith(assignType.trim(), "{") ? (String) fromJSON(assignType, Map.class).get("value") : assignType;
        // The oid-bearing base layer is assigned, while the metadata passed along is the original
        // base layer's.
        assignStage(createOidLayerInfo.getLayerName(), baseLayerInfo.getDataDescMap(), createOidLayerInfo.isDelete(),
                otherTransLayerName, otherLayerInfo.getDataDescMap(), createOidLayerInfo.getOidName(), nAssignType,
                fieldMap, isConsiderNull, defaultValueMap, resultLayerName, taskId);
    }

    /**
     * Fills fieldMap (source field to target name) and defaultValueMap (target name to default)
     * from comma-separated lists matched by position. Example: assignFields "name:nm,code" with
     * defaultValues ",0" gives fieldMap {name=nm, code=code} and defaultValueMap {nm="",
     * code="0"}.
     */
    public void parseAssignParams(String assignFields, String defaultValues, Map<String, String> fieldMap, Map<String, String> defaultValueMap) {
        String[] rawAssignField = StringUtils.split(assignFields, ",");
        String[] defaultValueArray = null;
        if (StringUtils.isNotBlank(defaultValues)) {
            // splitPreserveAllTokens keeps empty entries, so ",0" yields ["", "0"] and each
            // default stays at its field's position.
            defaultValueArray = StringUtils.splitPreserveAllTokens(defaultValues, ",");
        }

        for (int i = 0; i < rawAssignField.length; i++) {
            // 设置字段名称
            String key, value;
            // "a:b" means read field a and write it as b; any parts after the second are ignored.
            if (rawAssignField[i].contains(":")) {
                // 说明是重命名赋值字段
                String[] kv = rawAssignField[i].split(":");
                key = kv[0];
                value = kv[1];
            } else {
                key = rawAssignField[i];
                value = rawAssignField[i];
            }
            // A repeated source name overwrites its earlier target, since fieldMap is keyed by
            // source.
            fieldMap.put(key, value);

            // Defaults beyond the number of fields are ignored, and fields beyond the number of
            // defaults get no entry.
            if (defaultValueArray != null && i < defaultValueArray.length) {
                // 设置字段默认值
                if (StringUtils.isNotBlank(defaultValueArray[i].trim())) {
                    // Defaults are keyed by the target name; a blank entry becomes the empty
                    // string.
                    defaultValueMap.put(value, defaultValueArray[i].trim());
                } else {
                    defaultValueMap.put(value, "");
                }
            }
        }
    }

    /**
     * Second half of overlay assignment: configure the plan, intersect, trim and persist the
     * intersection, build aggregate SQL per oid, and left-join it onto the base layer into
     * resultLayer.
     */
    public void assignStage(String layerName, Map<String, String> rawBaseLayerParams, boolean deleteOid, String otherTransLayerName,
                                   Map<String, String> rawOtherLayerParams, String rawOidName, String assignType,
                                   Map<String, String> assignFieldMap, boolean isConsiderNull, Map<String, String> defaultValueMap,
                                   String resultLayer, String taskId) {
        // The DSL parser must return an AssignFunctionPlan for the given assign type; any other
        // plan type fails this cast with ClassCastException.
        AssignFunctionPlan functionPlan = (AssignFunctionPlan) FunctionDSLParser.parser(assignType);
        functionPlan.setDefaultValueMap(defaultValueMap);
        functionPlan.setConsiderNull(isConsiderNull);

        // persistLayerName is the base layer that feeds both the overlay and the final join; it is
        // replaced by the area-bearing layer when the plan needs shape area.
        String persistLayerName = layerName;
        // 如果需要面积，则计算base面积
        if (functionPlan.isNeedShapeArea()) {
            ComputeLayerInfo computeLayerInfo = computeArea(layerName, true, taskId, UUIDUtils.getUUID());
            persistLayerName = computeLayerInfo.getComputeLayerName();
            functionPlan.setBaseShapeAreaName(computeLayerInfo.getAreaName());
        }

        // 先将基础图层进行持久化
        client.getSparkRpcClientApi().persistData(AtlasTagUtils.getAtlasRpcDataTag(persistLayerName), taskId, UUIDUtils.getUUID());
        log.info("完成" + persistLayerName + "数据持久化!");
        String processName = constants.intersectionProcessName();
        // Name of the intersection output, before unused fields are removed.
        String preMiddleLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        /**
         * 1 先将两个图层进行叠加
         * 2 将预处理图层进行面积计算（不带的话）
         */
        Map<String, String> iProcessParams = new HashMap<>();
        // Repair is switched off only when the plan says it is not needed; otherwise the
        // operator's own default applies.
        if (!functionPlan.needRepair()) {
            iProcessParams.put(constants.intersectionIsRepair(), "false");
        }
        // The fixed right-side suffix gives assign-layer columns predictable names that the plan's
        // SQL can refer to.
        iProcessParams.put(constants.intersectionRightSuffix(), AssignFunctionPlan.FIXED_ASSIGN_SUFFIX);

        /**
         * 根据赋值函数中用到的字段，传入需要重新计算面积的字段
         */
        List<String> baseRecomputeFields = new ArrayList<>();
        List<String> assignRecomputeFields = new ArrayList<>();
        // Only plans that rescale values by area pass recompute fields; otherwise both lists stay
        // empty and overlayExecute just renames the intersection.
        if (functionPlan.isNeedRecomputeArea()) {
            baseRecomputeFields = functionPlan.getLeftRecomputeFields();
            assignRecomputeFields = functionPlan.getRightRecomputeFields();
        }

        // overlayExecute is called directly, skipping overlayFilterPrepare, because both inputs
        // were already filtered by the caller.
        overlayExecute(persistLayerName, rawBaseLayerParams, StringUtils.join(baseRecomputeFields, ","),
                otherTransLayerName, StringUtils.join(assignRecomputeFields, ","), processName,
                iProcessParams, preMiddleLayer, taskId);
        log.info("叠加执行结果图层为:" + preMiddleLayer);

        // 获取叠加结果图层参数
        RpcDescDataRespond descDataRespond = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(preMiddleLayer), taskId, UUIDUtils.getUUID());
        // Field names of the intersection output, used to decide which columns the plan does not
        // need.
        List<FieldInfo> fieldInfos = RpcRespondUtils.getVectorFieldInfo(descDataRespond);
        List<String> aFields = fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        log.info("统计表的全部字段为:" + StringUtils.join(aFields, ","));

        String geometryField = descDataRespond.getDataDescMap().get(constants.dataDescDefaultGeometry());
        // The intersection must still carry a default geometry field.
        if (StringUtils.isBlank(geometryField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }
        // 消除非必须的字段
        List<String> removeFields = functionPlan.unusedFields(aFields, assignFieldMap);
        // 移除oid字段
        removeFields.remove(rawOidName);

        // 此时需要进行面积计算
        String computeOptLayerName = preMiddleLayer;
        // The second area computation is on the intersection pieces; the plan now holds both the
        // base area field name and the piece area field name for its SQL.
        if (functionPlan.isNeedShapeArea()) {
            ComputeLayerInfo computeLayerInfo = computeArea(preMiddleLayer, true, taskId, UUIDUtils.getUUID());
            computeOptLayerName = computeLayerInfo.getComputeLayerName();
            functionPlan.setIntersectShapeAreaName(computeLayerInfo.getAreaName());
        }

        // 移除非必须字段
        String middleLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_mid_" + UUIDUtils.getUUID();
        // The field-remove operator drops every column the plan does not need, except the oid that
        // the join uses.
        Map<String, String> processParams = new HashMap<>();
        processParams.put(constants.fieldRemoveProcessRmFields(), StringUtils.join(removeFields, ","));
        client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(computeOptLayerName),
                constants.fieldRemoveProcessName(), processParams,
                AtlasTagUtils.getAtlasRpcDataTag(middleLayer),
                taskId, UUIDUtils.getUUID());

        // 为下面统计图创视图做准备
        client.getSparkRpcClientApi().persistData(AtlasTagUtils.getAtlasRpcDataTag(middleLayer), taskId, UUIDUtils.getUUID());
        // This log line makes one extra descData call only to list the persisted middle layer's
        // fields.
        log.info("完成" + middleLayer + "数据持久化，字段包含：" + RpcRespondUtils.getVectorFieldInfo(client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(middleLayer), taskId, UUIDUtils.getUUID()))
                .stream().map(FieldInfo::getFieldName).collect(Collectors.joining(",")));

        // 进行统计表,并与基础表关联
        String middleLayerView = RpcNameUtils.getViewName(middleLayer);
        // The plan builds the statistic SQL over the middle layer's view from the source field
        // names and the oid; assignSql then wraps it with the assign function and the target
        // names.
        String statisticSql = functionPlan.getStatisticSql(middleLayerView, assignFieldMap.keySet(), rawOidName);
        String assignSql = functionPlan.getAssignFuncSql(statisticSql, rawOidName, assignFieldMap);

        // 进行最终的关联
        String filterViewAlias = "c";

        // Base layer view name used in the FROM clause of the final join.
        String baseView = RpcNameUtils.getViewName(persistLayerName);
        // persistLayerName is described again because it may be the area-bearing layer rather than
        // the original base.
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(persistLayerName), taskId, UUIDUtils.getUUID());
        String baseGeomField = baseLayerInfo.getDataDescMap().get(constants.dataDescDefaultGeometry());

        if (StringUtils.isBlank(baseGeomField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }
        // Output columns start as every base layer field, geometry included.
        List<String> baseLayerFields = RpcRespondUtils.getVectorFieldInfo(baseLayerInfo).stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        // 移除oid 、 面积字段
        if (deleteOid) {
            // A generated oid is dropped from the output; a single pre-existing oid is kept
            // because deleteOid is false for it.
            baseLayerFields.remove(rawOidName);
        }
        if (functionPlan.isNeedShapeArea()) {
            // The helper area field on the base layer is dropped as well.
            baseLayerFields.remove(functionPlan.getBaseShapeAreaName());
        }
        String baseLayerAlias = "d";
        // With base fields [name, geom] this gives "select d.`name`,d.`geom`," and the trailing
        // comma lets the plan's select expressions follow.
        StringBuilder joinSqlBuilder = new StringBuilder("select " + baseLayerAlias + ".`" + StringUtils.join(baseLayerFields, "`," + baseLayerAlias + ".`")+ "`,");
        // 根据赋值函数和赋值字段映射 构建 select 的字段名称
        joinSqlBuilder.append(functionPlan.getFieldSelectWithDefExpr(filterViewAlias, assignFieldMap.values()));
        // The left join keeps every base row; rows with no matching oid in the aggregate get
        // whatever the plan's default expressions produce for nulls.
        joinSqlBuilder.append(" from " + baseView + " as " + baseLayerAlias
                + " left join (" + assignSql + ") as " + filterViewAlias
                + " on " + baseLayerAlias + ".`" + rawOidName + "` = "
                + filterViewAlias + ".`" + rawOidName + "`");
        String joinSql = joinSqlBuilder.toString();
        log.info("执行SparkSql:" + joinSql);

        // 执行sql获取图层
        Map<String, String> sqlParams = new HashMap<>();
        sqlParams.put(constants.runSqlExpression(), joinSql);
        // Both the persisted base layer and the middle layer are passed as inputs, with the base
        // layer first, so both views are available to the SQL.
        sqlParams.put(constants.sqlStatisticLayerOrder(), "0");
        String message = client.getSparkRpcClientApi().listProcess(Arrays.asList(AtlasTagUtils.getAtlasRpcDataTag(persistLayerName),
                        AtlasTagUtils.getAtlasRpcDataTag(middleLayer)), constants.runSqlProcessName(), sqlParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayer), taskId, UUIDUtils.getUUID());

        log.info(message);
    }

    /**
     * Runs the connected-components operator with the caller's parameters straight from layerName
     * into resultLayer.
     */
    public void connectivity(String layerName, Map<String, String> connectivityParams, String resultLayer, String taskId) {
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(layerName),
                constants.connectedComponentsProcessName(), connectivityParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayer),
                taskId, UUIDUtils.getUUID());
        log.info(message);
    }

    /**
     * Maps side and end type names to the numeric codes from Constants; a new map is built on each
     * call.
     */
    private Map<String, Integer> getBufferDict() {
        return new HashMap<String, Integer>() {{
            put("FULL", constants.bufferSideTypeFull());
            put("LEFT", constants.bufferSideTypeLeft());
            put("RIGHT", constants.bufferSideTypeRight());
            put("OUTSIDE_ONLY", constants.bufferSideTypeOutSideOnly());
            put("ROUND", constants.bufferEndTypeRound());
            put("FLAT", constants.bufferEndTypeFlat());
        }};
    }

    /**
     * Buffers baseName into a temp layer, then either renames it to resultName or, for CONNECT,
     * merges overlapping buffers via connected components, dissolve and a rename of the group
     * field to objectid.
     */
    public void buffer(String baseName, Map<String, String> params, String dissolve_type, String resultName, String taskId) {
        // A copy is edited so the caller's map keeps its text values; bufferProcess passes that
        // same map to loadVectorLayer.
        Map<String, String> bufferParams = new HashMap<>(params);
        if (bufferParams.containsKey(constants.bufferEndType())) {
            // The name is read from the original params and swapped for its numeric code; an
            // unrecognised name returns null from the map and toString then throws
            // NullPointerException.
            bufferParams.put(constants.bufferEndType(), getBufferDict().get(params.get(constants.bufferEndType())).toString());
        }
        if (bufferParams.containsKey(constants.bufferSideType())) {
            bufferParams.put(constants.bufferSideType(), getBufferDict().get(params.get(constants.bufferSideType())).toString());
        }
        log.info("开始图斑缓冲，缓冲参数为:" + toJSON(bufferParams) + ", 融合类型" + dissolve_type);

        String bufferLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_b_" + UUIDUtils.getUUID();

        client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseName),
                constants.bufferProcessName(), bufferParams,
                AtlasTagUtils.getAtlasRpcDataTag(bufferLayer),
                taskId, UUIDUtils.getUUID());


        // A blank type or NONE skips dissolving; any other type is upper-cased before matching, so
        // "connect" selects the CONNECT branch.
        if (StringUtils.isNotBlank(dissolve_type) && !StringUtils.equalsIgnoreCase(DISSOLVE_TYPE_NONE, dissolve_type)) {
            switch (dissolve_type.toUpperCase()) {
                case DISSOLVE_TYPE_CONNECTIVITY:
                    // The group field survives the dissolve and is finally renamed to this fixed
                    // name.
                    String FINAL_ID = "objectid";
                    // Random field name so the component id cannot collide with existing buffer
                    // fields.
                    String connectivityField = "c_" + UUIDUtils.getUUID();
                    String connectivityLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_c_" + UUIDUtils.getUUID();
                    Map<String, String> connectivityParams = new HashMap<>();
                    connectivityParams.put(constants.connectedComponentsFieldName(), connectivityField);
                    client.getSparkRpcClientApi().unitaryProcess(
                            AtlasTagUtils.getAtlasRpcDataTag(bufferLayer),
                            constants.connectedComponentsProcessName(), connectivityParams,
                            AtlasTagUtils.getAtlasRpcDataTag(connectivityLayer),
                            taskId, UUIDUtils.getUUID());

                    String dissolveLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_d_" + UUIDUtils.getUUID();
                    Map<String, String> dissolveParams = new HashMap<>();
                    // Dissolving by the component field merges every buffer in one connected group
                    // into a single feature.
                    dissolveParams.put(constants.dissolveGroupFields(), connectivityField);
                    client.getSparkRpcClientApi().unitaryProcess(
                            AtlasTagUtils.getAtlasRpcDataTag(connectivityLayer),
                            constants.dissolveProcessName(), dissolveParams,
                            AtlasTagUtils.getAtlasRpcDataTag(dissolveLayer),
                            taskId, UUIDUtils.getUUID());


                    Map<String, String> renameFieldParams = new HashMap<>();
                    renameFieldParams.put(constants.fieldRenameOldField(), connectivityField);
                    renameFieldParams.put(constants.fieldRenameNewField(), FINAL_ID);
                    // Only this final rename writes to resultName; the earlier layers are
                    // temporary.
                    client.getSparkRpcClientApi().unitaryProcess(
                            AtlasTagUtils.getAtlasRpcDataTag(dissolveLayer),
                            constants.fieldRenameProcessName(), renameFieldParams,
                            AtlasTagUtils.getAtlasRpcDataTag(resultName),
                            taskId, UUIDUtils.getUUID());
                    break;
                case DISSOLVE_TYPE_GRID:
                    // GRID is recognised but not available; the buffer layer has already been
                    // produced when this throws.
                    throw new NotImplementedException("暂未实现当前缓冲方法:" + dissolve_type + "!", Thread.currentThread(), 3);
                default:
                    throw new NotSupportException("不支持当前融合方法:" + dissolve_type + "!", Thread.currentThread(), 3);
            }
        } else {
            // Without dissolving, the buffer output is renamed to resultName rather than copied.
            dataServer.renameData(bufferLayer, resultName, taskId, UUIDUtils.getUUID());
        }
    }

    /**
     * Removes overlaps within one layer with the overlay-distinct operator, optionally rescaling
     * fields by area afterwards.
     */
    public void distinct(String baseLayerName, String recomputeFields, String taskId, String resultLayerName) {
        //  首先进行面积计算
        ComputeLayerInfo computerLayerInfo = computeArea(baseLayerName, StringUtils.isNotBlank(recomputeFields), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的基础图层为:" + computerLayerInfo.getComputeLayerName());
        log.info("面积计算后基础图层追加的面积字段为:" + computerLayerInfo.getAreaName());

        // 调用算子进行去重, 执行叠加去重
        String preResultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        // The distinct operator is called with no parameters.
        processServer.unitaryProcess(computerLayerInfo.getComputeLayerName(), "overlay-distinct",
                new HashMap<>(), preResultLayerName, taskId, UUIDUtils.getUUID());
        log.info("叠加执行结果图层为:" + preResultLayerName);

        // Rescaling uses only the base side; the other layer arguments are null and getRenameMap
        // returns an empty map for them.
        if (StringUtils.isNotBlank(recomputeFields)) {
            // 进行面积重算
            recomputeFields(computerLayerInfo.getComputeLayerName(), computerLayerInfo.getAreaName(),
                    recomputeFields, null, null, null, preResultLayerName, resultLayerName, taskId);
        } else {
            // Without recompute fields the operator output is renamed straight to the result.
            dataServer.renameData(preResultLayerName, resultLayerName, taskId, UUIDUtils.getUUID());
        }
    }

    /*
     * @param baseLayerName: 基础图层名称
     * @param baseIsMem: 基础图层是否在中间区
     * @param baseFilter: 基础图层过滤条件
     * @param recomputeBaseFields: 基础图层需要重新计算的字段名称
     * @param otherLayerName: 叠加/合并图层名称
     * @param otherIsMem: 叠加图层是否在中间区
     * @param otherFilter: 叠加/合并图层过滤条件
     * @param recomputeOtherFields: 需要重新计算的字段名称
     * @param processName: 执行算子名称
     * @param processParams: 算子参数
     * @param resultLayerName: 结果图层名称
     * @return: void
     * */
    public void overlay(String baseLayerName, boolean baseIsMem, String baseFilter, String recomputeBaseFields,
                           String otherLayerName, boolean otherIsMem, String otherFilter, String recomputeOtherFields,
                           String processName, Map<String, String> processParams, String resultLayerName, String taskId) {
        // Generic two-layer overlay: validate the base layer, prepare filtered inputs, then
        // execute the operator.
        log.info("进入通用叠加流程, 参数为 => baseFilter:" + baseFilter + ", recomputeBaseFields:" + recomputeBaseFields +
                ", otherFilter:" + otherFilter + ", recomputeOtherFields:" + recomputeOtherFields +
                ", processName:" + processName + ", processParams:" + toJSON(processParams));
        // 开始获取基础和叠加图层的元数据信息
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName), taskId, UUIDUtils.getUUID());
        Map<String, String> baseLayerDescMap = baseLayerInfo.getDataDescMap();
        // The base layer must name a default geometry field; the other layer is not checked here.
        if (StringUtils.isBlank(baseLayerDescMap.get(constants.dataDescDefaultGeometry()))) {
            throw new NotSupportException("不支持非空间图层进行空间计算操作, 图层元数据信息为：" + toJSON(baseLayerDescMap), Thread.currentThread(), 3);
        }

        RpcDescDataRespond otherLayerInfo = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(otherLayerName), taskId, UUIDUtils.getUUID());

        // 获取叠加过滤图层名称
        Pair<String, String> filterLayerNames = overlayFilterPrepare(baseLayerName, baseIsMem, baseFilter, baseLayerInfo,
                otherLayerName, otherIsMem, otherFilter, otherLayerInfo, processName, taskId);
        String baseFilterLayer = filterLayerNames.getLeft();
        String otherFilterLayer = filterLayerNames.getRight();

        // 进行算子执行
        overlayExecute(baseFilterLayer, baseLayerDescMap, recomputeBaseFields, otherFilterLayer, recomputeOtherFields,
                processName, processParams, resultLayerName, taskId);
    }

    /**
     * Returns the names of the filtered base (left) and other (right) layers; a layer with no
     * filter to apply is returned under its own name.
     */
    private Pair<String, String> overlayFilterPrepare(String baseLayerName, boolean baseIsMem, String baseFilter, RpcDescDataRespond baseLayerInfo,
                                                      String otherLayerName, boolean otherIsMem, String otherFilter, RpcDescDataRespond otherLayerInfo,
                                                      String processName, String taskId) {
        // Both filters start as given and only gain a derived spatial part in the branches below.
        String nBaseFilter = baseFilter, nOtherFilter = otherFilter;
        // 如果当前算子是相交/裁切/擦除/标识, 则单独对基础和合并图层进行空间过滤
        if (StringUtils.equalsAnyIgnoreCase(processName, constants.clipProcessName(),
                constants.intersectionProcessName(), constants.eraseProcessName(), constants.identityProcessName())) {
            // Key 0 holds the derived filter for the base layer and key 1 the one for the other
            // layer.
            Map<Integer, String> filterInfos = GeometryBoundaryUtils.getExtraFilter(baseLayerInfo, otherLayerInfo, OVERLAY_OPTIMIZE_RATE);

            // The base layer is narrowed only for clip and intersection, whose output lies inside
            // the other layer; erase and identity keep base parts outside it.
            if (StringUtils.equalsAnyIgnoreCase(processName, constants.clipProcessName(), constants.intersectionProcessName())) {
                if (!baseIsMem) {
                    String baseSpatialFilter = filterInfos.getOrDefault(0, null);
                    log.info("基础图层新增筛选条件:" + baseSpatialFilter);
                    nBaseFilter = GeometryBoundaryUtils.addExtraFilter(baseFilter, baseSpatialFilter);
                }
            }

            // Other-layer narrowing applies to all four operators whenever the other layer was not
            // returned as its identity by the load.
            if (!otherIsMem) {
                // 叠加图层判断是否需要进行新增空间参数进行过滤
                String otherSpatialFilter = filterInfos.getOrDefault(1, null);
                log.info("叠加图层新增筛选条件:" + otherSpatialFilter);
                nOtherFilter = GeometryBoundaryUtils.addExtraFilter(otherFilter, otherSpatialFilter);
            }

        }

        // 进行空间/属性筛选
        String bFilterLayerName = filter(baseLayerName, nBaseFilter, taskId, UUIDUtils.getUUID());
        // filter returns the input name when the filter is blank, so no temp layer is created
        // then.
        String oFilterLayerName = filter(otherLayerName, nOtherFilter, taskId, UUIDUtils.getUUID());
        log.info("属性筛选后的基础图层为:" + bFilterLayerName);
        log.info("属性筛选后的叠加图层为:" + oFilterLayerName);

        return new ImmutablePair<>(bFilterLayerName, oFilterLayerName);
    }

    /**
     * Reprojects the other layer, optionally adds area fields, runs processName through
     * binaryProcess, then either rescales fields or renames the raw output to resultLayerName.
     */
    private void overlayExecute(String bFilterLayerName, Map<String, String> baseLayerDescMap,
                                String recomputeBaseFields, String oFilterLayerName, String recomputeOtherFields,
                                String processName, Map<String, String> processParams, String resultLayerName,
                                String taskId) {
        // 根据基础图层坐标参数，对过滤后的叠加图层进行坐标转换
        String otherTransLayerName = transFormCrs(oFilterLayerName, baseLayerDescMap.get(constants.dataDescCrs()),
                taskId, UUIDUtils.getUUID());
        // A new reprojected temp layer is produced on every call, even when the CRS already
        // matches.
        log.info("坐标转换后的叠加图层为:" + otherTransLayerName);

        // 计算面积
        // 考虑到需要重建的时候, 在这里先添加面积字段
        ComputeLayerInfo bfComputerLayerInfo = computeArea(bFilterLayerName, StringUtils.isNotBlank(recomputeBaseFields), taskId, UUIDUtils.getUUID());
        ComputeLayerInfo ofComputerLayerInfo = computeArea(otherTransLayerName, StringUtils.isNotBlank(recomputeOtherFields), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的基础图层为:" + bfComputerLayerInfo.getComputeLayerName());
        log.info("面积计算后基础图层追加的面积字段为:" + bfComputerLayerInfo.getAreaName());
        log.info("面积计算后的叠加图层为:" + ofComputerLayerInfo.getComputeLayerName());
        log.info("面积计算后叠加图层图层追加的面积字段为:" + ofComputerLayerInfo.getAreaName());

        // 调用算子进行叠加
        String preResultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        // The raw overlay output goes to a temp layer; the result name is written only by the
        // rename or the SQL step below.
        processServer.binaryProcess(bfComputerLayerInfo.getComputeLayerName(), ofComputerLayerInfo.getComputeLayerName(),
                processName, processParams, preResultLayerName, taskId, UUIDUtils.getUUID());
        log.info("叠加执行结果图层为:" + preResultLayerName);

        // Either side with recompute fields triggers the SQL pass, which reads both sides' area
        // fields.
        if (StringUtils.isNotBlank(recomputeBaseFields) || StringUtils.isNotBlank(recomputeOtherFields)) {
            recomputeFields(bfComputerLayerInfo.getComputeLayerName(), bfComputerLayerInfo.getAreaName(),
                    recomputeBaseFields, ofComputerLayerInfo.getComputeLayerName(), ofComputerLayerInfo.getAreaName(),
                    recomputeOtherFields, preResultLayerName, resultLayerName, taskId);
        } else {
            // Without rescaling the temp output is renamed to the result name.
            dataServer.renameData(preResultLayerName, resultLayerName, taskId, UUIDUtils.getUUID());
        }
    }

    /*
     * @param overlayLayerName: 叠加执行后的结果图层名称
     * @param resultLayerName: 结果图层名称
     * @param taskId: 任务Id
     * @return: void
     * */
    public void recomputeFields(String bLayerName, String bAreaName, String recomputeBaseFields,
                                String oLayerName, String oAreaName, String recomputeOtherFields,
                                String overlayLayerName, String resultLayerName, String taskId) {
        // Adds the piece-area field to the overlay output, then maps recompute fields to their
        // column positions in it and runs recomputeRunSQL.
        ComputeLayerInfo computerLayerInfo = computeArea(overlayLayerName, (StringUtils.isNotBlank(recomputeBaseFields) || StringUtils.isNotBlank(recomputeOtherFields)), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的结果图层名称为:" + computerLayerInfo.getComputeLayerName());
        log.info("面积计算后的结果图层面积字段为:" + computerLayerInfo.getAreaName());

        // Column positions start at 1; the offsets assume the overlay output has one column at
        // position 0, then the base layer's non-geometry fields in order, then the other layer's.
        int startIndex = 1;
        // The single-element arrays act as output parameters that getRenameMap updates.
        int[] startIndexFlag = {startIndex};
        int[] bAreaNameIndexFlag = {-1};
        int[] oAreaNameIndexFlag = {-1};

        // For the base side addIndexFlag is true when the other side has recompute fields, so the
        // base field count still advances the start index even if the base side has none.
        Map<Integer, String> recomputeBaseFieldMap = getRenameMap(bLayerName, bAreaName, bAreaNameIndexFlag, recomputeBaseFields, taskId, StringUtils.isNotBlank(recomputeOtherFields), startIndexFlag);
        // Nothing follows the other side, so its field count need not advance the index.
        Map<Integer, String> recomputeOtherFieldMap = getRenameMap(oLayerName, oAreaName, oAreaNameIndexFlag, recomputeOtherFields, taskId, false, startIndexFlag);

        logInfo(recomputeBaseFieldMap);
        logInfo(recomputeOtherFieldMap);

        // 进行重算sql 构建
        recomputeRunSQL(computerLayerInfo.getComputeLayerName(), bAreaNameIndexFlag[0], oAreaNameIndexFlag[0], computerLayerInfo.getAreaName(), recomputeBaseFieldMap, recomputeOtherFieldMap, resultLayerName, taskId);
    }

    /**
     * Builds one SELECT over the compute layer's view that drops area columns, rescales mapped
     * fields, copies the rest and appends the original values under _bak names, then writes it to
     * resultLayerName.
     */
    public void recomputeRunSQL(String computeLayerName,
                                int lAreaIndex, int rAreaIndex, String oAreaName,
                                Map<Integer, String> recomputeBaseFieldMap,
                                Map<Integer, String> recomputeOtherFieldMap,
                                String resultLayerName, String taskId) {
        AtlasRpcDataTag computeDataDescTag = AtlasTagUtils.getAtlasRpcDataTag(computeLayerName);
        RpcDescDataRespond computeDataDescRespond = client.getSparkRpcClientApi().descData(computeDataDescTag, taskId, UUIDUtils.getUUID());
        // Column positions in this list are matched against the keys computed by getRenameMap.
        List<String> fieldNames = RpcRespondUtils.getVectorFieldInfo(computeDataDescRespond).stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        log.info("面积计算后结果图层的字段名称为:" + String.join(",", fieldNames));

        String computeLayerView = RpcNameUtils.getViewName(computeLayerName);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");

        for (int fieldIndex = 0; fieldIndex < fieldNames.size(); fieldIndex++) {
            // The old area columns on both sides and the new piece-area column are left out of the
            // output.
            if (fieldIndex == lAreaIndex || fieldIndex == rAreaIndex || StringUtils.equals(fieldNames.get(fieldIndex), oAreaName)) {
                continue;
            }
            // Example: pop=100 in a feature of area 50 whose piece has area 20 becomes
            // 100*20/50=40.
            if (recomputeBaseFieldMap.containsKey(fieldIndex)) {
                appendComputeField(sqlBuilder, fieldNames.get(fieldIndex), fieldNames.get(lAreaIndex), oAreaName);
            } else if (recomputeOtherFieldMap.containsKey(fieldIndex)) {
                appendComputeField(sqlBuilder, fieldNames.get(fieldIndex), fieldNames.get(rAreaIndex), oAreaName);
            } else {
                appendField(sqlBuilder, fieldNames.get(fieldIndex));
            }
        }
        // Original values follow the computed columns, e.g. `pop` AS `pop_bak`, so both values
        // appear in the output.
        if (!recomputeBaseFieldMap.isEmpty()) {
            for (int rIndex : recomputeBaseFieldMap.keySet()) {
                renameRawComputeField(sqlBuilder, fieldNames, rIndex);
            }
        }
        if (!recomputeOtherFieldMap.isEmpty()) {
            for (int oIndex : recomputeOtherFieldMap.keySet()) {
                renameRawComputeField(sqlBuilder, fieldNames, oIndex);
            }
        }
        // Every appended column ends with a comma; the last one is removed before FROM.
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(" from `").append(computeLayerView).append("`");
        String sql = sqlBuilder.toString();

        // 进行Sql计算
        Map<String, String> sqlParams = new HashMap<>();
        // The generated SQL is run with the compute layer as the only input.
        sqlParams.put(constants.runSqlExpression(), sql);
        sqlParams.put(constants.sqlStatisticLayerOrder(), "0");
        String message = client.getSparkRpcClientApi().listProcess(Collections.singletonList(AtlasTagUtils.getAtlasRpcDataTag(computeLayerName)),
                constants.runSqlProcessName(), sqlParams, AtlasTagUtils.getAtlasRpcDataTag(resultLayerName), taskId, UUIDUtils.getUUID());
        log.info(message);
    }

    /**
     * Appends the field's original value under fieldName plus the _bak suffix, adjusted by
     * getUniqueStringFromSeq against the existing field names.
     */
    public void renameRawComputeField(StringBuilder sqlBuilder, List<String> fieldNames, int fieldIndex) {
        String fieldName = fieldNames.get(fieldIndex);
        String bakField = fieldName + BAK_FIELD_SUFFIX;
        bakField = com.garralin.atlas.common.utils.StringUtils.getUniqueStringFromSeq(bakField, fieldNames);
        sqlBuilder.append("`").append(fieldName)
                .append("` AS `").append(bakField)
                .append("`,");
    }

    /**
     * Appends `field`*`newArea`/`oldArea` AS `field`, i.e. the value scaled by the share of the
     * original area that the piece keeps.
     */
    public void appendComputeField(StringBuilder sqlBuilder, String fieldName, String baseAreaName, String overAreaName) {
        sqlBuilder.append("`").append(fieldName)
                .append("`*`").append(overAreaName)
                .append("`/`").append(baseAreaName)
                .append("` AS `").append(fieldName)
                .append("`,");
    }

    /**
     * Appends an unchanged column, backtick-quoted and comma-terminated.
     */
    public void appendField(StringBuilder sqlBuilder, String fieldName) {
        sqlBuilder.append("`").append(fieldName).append("`,");
    }

    /**
     * Maps each recompute field to its column position in the overlay output and records the area
     * column position; startIndexFlag advances by this layer's non-geometry field count for the
     * next layer.
     */
    public Map<Integer, String> getRenameMap(String layerName, String areaName, int[] areaIndexFlag, String recomputeFields, String taskId, boolean addIndexFlag, int[] startIndexFlag) {
        // With no fields and no later layer, nothing is read and no index moves.
        if (StringUtils.isBlank(recomputeFields) && !addIndexFlag) {
            return new HashMap<>();
        }
        RpcDescDataRespond rpcDescDataRespond = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(layerName), taskId, UUIDUtils.getUUID());
        List<FieldInfo> fieldInfos = RpcRespondUtils.getVectorFieldInfo(rpcDescDataRespond);
        log.info("重算面积前字段为:" + fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.joining(",")));

        Map<String, String> fieldDescMap = rpcDescDataRespond.getDataDescMap();
        String geometryField = fieldDescMap.get(constants.dataDescDefaultGeometry());
        if (StringUtils.isBlank(geometryField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }

        // A layer with no recompute fields still advances the index, assuming exactly one geometry
        // field among its fields.
        if (StringUtils.isBlank(recomputeFields)) {
            // Example: 5 fields including geometry move the start from 1 to 5.
            startIndexFlag[0] += fieldInfos.size() - 1;
            return new HashMap<>();
        }

        // Copied into a local because it is captured by the lambda below.
        int startIndex = startIndexFlag[0];
        List<String> fieldNames = fieldInfos.stream()
                .map(FieldInfo::getFieldName)
                .filter(fd -> !StringUtils.equals(fd, geometryField))
                .collect(Collectors.toList());

        // Names are trimmed, so "pop, area" matches pop and area.
        List<String> recomputeFieldList = Arrays.stream(recomputeFields.split(",")).map(String::trim).collect(Collectors.toList());
        // Every requested field must exist as a non-geometry field, otherwise a ParamException
        // names both lists.
        if (!CollectionUtils.containsAll(fieldNames, recomputeFieldList)) {
            throw new ParamException("当前图层字段:" + StringUtils.join(fieldNames, ",") + "不完全包含重算的图层字段:" + recomputeFields, Thread.currentThread(), 3);
        }

        Map<Integer, String> renameMap = new HashMap<>();
        recomputeFieldList.forEach(recomputeField -> {
            // Example: non-geometry fields [name, pop, area_x] with start 1 map pop to position 2.
            renameMap.put(fieldNames.indexOf(recomputeField) + startIndex, recomputeField);
        });

        // In the same example the area column area_x lands at position 3.
        areaIndexFlag[0] = fieldNames.indexOf(areaName) + startIndex;
        // The start then becomes 4, where the next layer's fields begin.
        startIndexFlag[0] += fieldNames.size();
        return renameMap;
    }

    @SneakyThrows
    public LayerIdentityDto getLayerIdentityDto(String layerIdentity) {
        return objectMapper.readValue(layerIdentity, LayerIdentityDto.class);
    }

    /**
     * Serialises each entry of the DTO's data list back to its own JSON string.
     */
    public List<String> getIdentities(LayerIdentityDto layerIdentityDto) {
        return layerIdentityDto.getDatas().stream().map(this::toJSON).collect(Collectors.toList());
    }

    /**
     * Jackson failures surface as undeclared exceptions.
     */
    @SneakyThrows
    public String toJSON(Object obj) {
        return objectMapper.writeValueAsString(obj);
    }

    /**
     * Generic JSON read; overlayAssign uses it to unwrap an assign type given as a JSON object.
     */
    @SneakyThrows
    public <T> T fromJSON(String jsonString, Class<T> clz) {
        return objectMapper.readValue(jsonString, clz);
    }

    /**
     * Applies a filter expression into a new temp layer, or returns layerName itself when the
     * filter is blank.
     */
    public String filter(String layerName, String filter, String taskId, String jobId) {
        if (StringUtils.isNotBlank(filter)) {
            String tempLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_f_" + UUIDUtils.getUUID();
            Map<String, String> filterParams = new HashMap<>();
            filterParams.put(constants.filterExpression(), filter);

            String message = processServer.filterProcess(layerName, filterParams, tempLayerName, taskId, jobId);
            log.info(message);
            return tempLayerName;
        }
        return layerName;
    }

    /**
     * Uses a random area_<uuid> field name so each call adds a distinct column.
     */
    public ComputeLayerInfo computeArea(String layerName, boolean compute, String taskId, String jobId) {
        String areaName = AREA_FIELD_PREFIX + "_" + UUIDUtils.getUUID();
        return computeArea(layerName, compute, areaName, taskId, jobId);
    }

    /**
     * When compute is false nothing runs and the info carries the input layer with a null area
     * name, which callers use to skip area work.
     */
    public ComputeLayerInfo computeArea(String layerName, boolean compute, String areaName, String taskId, String jobId) {
        if (!compute) {
            return new ComputeLayerInfo(layerName, null);
        }
        // The area is written into a new temp layer; the input layer is left as is.
        String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_a_" + UUIDUtils.getUUID();
        Map<String, String> calculatorParams = new HashMap<>();
        calculatorParams.put(constants.calculateFieldName(), areaName);
        calculatorParams.put(constants.calculateTarget(), constants.calculateTargetStArea());
        processServer.calculatorProcess(layerName, calculatorParams, resultLayer, taskId, jobId);

        return new ComputeLayerInfo(resultLayer, areaName);
    }

    /**
     * Reuses the layer's single oid field, or when it has none or several (comma-separated)
     * creates a long oid_<uuid> field in a temp layer; the delete flag tells callers the oid is
     * generated and should be dropped from final output.
     */
    public CreateOidLayerInfo createOid(String layerName, String taskId, String jobId) {
        Map<String, String> descMap = client.getSparkRpcClientApi().descData(AtlasTagUtils.getAtlasRpcDataTag(layerName), taskId, jobId).getDataDescMap();
        boolean delete = false;
        String oidFields = "";
        String resultLayer = layerName;
        if (descMap.containsKey(constants.dataDescOidFields())) {
            oidFields = descMap.get(constants.dataDescOidFields());
            // Several oid fields are listed comma-separated, and a join needs exactly one key.
            if (oidFields.contains(",")) {
                log.warn("不支持图层包含多个oid,需要重建oid!");
                delete = true;
            }
        } else {
            delete = true;
        }

        if (delete) {
            oidFields = OID_FIELD_PREFIX + "_" + UUIDUtils.getUUID();
            resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_id_" + UUIDUtils.getUUID();
            Map<String, String> createOidParams = new HashMap<>();
            createOidParams.put(constants.createOidFieldName(), oidFields);
            // The new oid is created as a long field.
            createOidParams.put(constants.createOidLongField(), "true");

            // 执行创建oid字段
            client.getSparkRpcClientApi().unitaryProcess(
                    AtlasTagUtils.getAtlasRpcDataTag(layerName),
                    constants.createOidProcessName(), createOidParams,
                    AtlasTagUtils.getAtlasRpcDataTag(resultLayer),
                    taskId, UUIDUtils.getUUID());
        }
        // When no oid is created, the original layer name and its existing oid field are returned.
        return new CreateOidLayerInfo(delete, oidFields, resultLayer);
    }

    /**
     * Always writes a new temp layer reprojected to crsString through the transform operator.
     */
    public String transFormCrs(String layerName, String crsString, String taskId, String jobId) {
        String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_" + UUIDUtils.getUUID();
        Map<String, String> transformCRS = new HashMap<>();
        transformCRS.put(constants.transformTargetCrs(), crsString);
        processServer.unitaryProcess(layerName, constants.transformCrsProcessName(),
                transformCRS, resultLayer, taskId, jobId);
        return resultLayer;
    }

    /**
     * Logs the index-to-field map only when it has entries, so empty results from getRenameMap are
     * skipped.
     */
    public void logInfo(Map<Integer, String> fieldMap) {
        if (fieldMap != null && !fieldMap.isEmpty()) {
            log.info("原始字段在结果字段中的映射为:" + toJSON(fieldMap));
        }
    }

}
