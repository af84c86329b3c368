/*
 * Runs spatial analyses over vector layers held by a Spark backend by chaining remote processes,
 * each of which reads one named layer and writes another. Each public entry loads its inputs
 * through DataServer, picks a result layer name, runs a pipeline, and saves the result only when
 * persistDisk is set. The two-layer overlays share one path in overlay: attribute and extent
 * filtering, reprojection of the second layer to the base layer's CRS, optional area fields, the
 * binary process, then area-ratio recomputation in recomputeFields and recomputeRunSQL. Assignment
 * intersects the layers and then runs Spark SQL built in assignStage. Intermediate layers are
 * named with TEMP_LAYER_PREFIX plus a UUID.
 */
package com.garralin.atlas.web.api.v2.service.pkg.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp;
import com.garralin.atlas.common.error.DuplicateException;
import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.common.error.NotImplementedException;
import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.common.error.ParamException;
import com.garralin.atlas.common.utils.UUIDUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.dataset.vector.manager.VectorDataManager;
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams;
import com.garralin.atlas.process.vector.common.buffer.AtlasProcessBufferParams;
import com.garralin.atlas.process.vector.common.buffer.BufferProcess$;
import com.garralin.atlas.process.vector.common.crs.AtlasProcessTransformCrsParams;
import com.garralin.atlas.process.vector.common.crs.TransformCrsProcess$;
import com.garralin.atlas.process.vector.common.field.AtlasProcessCreateOidParams;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRemoveParams$;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRenameParams;
import com.garralin.atlas.process.vector.common.field.CreateOidProcess$;
import com.garralin.atlas.process.vector.common.field.FieldRemoveProcess$;
import com.garralin.atlas.process.vector.common.field.FieldRenameProcess$;
import com.garralin.atlas.process.vector.common.graphx.AtlasProcessConnectedComponentsParams;
import com.garralin.atlas.process.vector.common.graphx.VectorDataSetConnectedComponentsProcess;
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess;
import com.garralin.atlas.process.vector.common.overlay.dissolve.AtlasProcessDissolveParams;
import com.garralin.atlas.process.vector.common.overlay.dissolve.DissolveProcess;
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess;
import com.garralin.atlas.process.vector.common.overlay.identity.IdentityProcess;
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess;
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess$;
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess;
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess$;
import com.garralin.atlas.process.vector.common.sql.AtlasProcessAttributeFilterParams;
import com.garralin.atlas.process.vector.common.sql.AtlasProcessRunSqlParams;
import com.garralin.atlas.process.vector.common.sql.RunSqlProcess$;
import com.garralin.atlas.process.vector.spark.common.api.simple.sql.SqlSimpleApiFactory;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.dto.LayerIdentityDto;
import com.garralin.atlas.web.api.v2.dto.pack.ComputeLayerInfo;
import com.garralin.atlas.web.api.v2.dto.pack.CreateOidLayerInfo;
import com.garralin.atlas.web.api.v2.dto.vector.FieldInfo;
import com.garralin.atlas.web.api.v2.job.JobManager;
import com.garralin.atlas.web.api.v2.service.DataServer;
import com.garralin.atlas.web.api.v2.service.ProcessServer;
import com.garralin.atlas.web.api.v2.service.pkg.SpatialAnalysisServer;
import com.garralin.atlas.web.api.v2.service.pkg.impl.assigin.AssignType;
import com.garralin.atlas.web.api.v2.utils.AtlasTagUtils;
import com.garralin.atlas.web.api.v2.utils.GeometryBoundaryUtils;
import com.garralin.atlas.web.api.v2.utils.InputParamUtils;
import com.garralin.atlas.web.api.v2.utils.PluginParallelManager;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;
import com.garralin.atlas.web.api.v2.utils.RpcNameUtils;
import com.garralin.atlas.web.api.v2.utils.RpcRespondUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpatialAnalysisServerImpl implements SpatialAnalysisServer {
    private static final Logger log = LoggerFactory.getLogger(SpatialAnalysisServerImpl.class);
    /**
     * 备份字段后缀
     */
    private static final String BAK_FIELD_SUFFIX = "_bak";
    /**
     * Prefix for generated area column names; each use appends an underscore and a fresh UUID, so
     * each call gets a column name of its own next to the layer's existing fields.
     */
    private static final String AREA_FIELD_PREFIX = "area";
    /**
     * Prefix for the oid field that createOid generates when a layer has no single usable oid
     * field.
     */
    private static final String OID_FIELD_PREFIX = "oid";
    /**
     * Prefix for the row_number column in assignStage's ranking query; the UUID suffix keeps it
     * apart from the layer's own field names.
     */
    private static final String ROW_KEY_PREFIX = "row";
    /**
     * Dissolve modes read by buffer. A blank value or NONE skips dissolving, CONNECT dissolves by
     * connected component, and GRID is rejected. NONE is matched case-sensitively, while the other
     * modes go through an upper-cased switch.
     */
    private static final String DISSOLVE_TYPE_NONE = "NONE";
    private static final String DISSOLVE_TYPE_GRID = "GRID";
    private static final String DISSOLVE_TYPE_CONNECTIVITY = "CONNECT";
    /**
     * Rate handed to GeometryBoundaryUtils.getExtraFilter when the extent-based filters are
     * derived in overlay and overlayAssign.
     */
    private static final Double OVERLAY_OPTIMIZE_RATE = 0.5;
    /**
     * Translates buffer option names into AtlasOverlayOp integer codes. Side types and end types
     * share this one map, so buffer looks up either parameter here. A name missing from the map
     * makes get return null, and the toString call in buffer then throws NullPointerException.
     */
    private static final Map<String, Integer> BUFFER_DICT = new HashMap<String, Integer>() {{
        put("FULL", AtlasOverlayOp.SideType$.MODULE$.FULL());
        put("LEFT", AtlasOverlayOp.SideType$.MODULE$.LEFT());
        put("RIGHT", AtlasOverlayOp.SideType$.MODULE$.RIGHT());
        put("OUTSIDE_ONLY", AtlasOverlayOp.SideType$.MODULE$.OUTSIDE_ONLY());
        put("ROUND", AtlasOverlayOp.EndType$.MODULE$.ROUND());
        put("FLAT", AtlasOverlayOp.EndType$.MODULE$.FLAT());
    }};
    /**
     * Loads, names, renames and saves layers; every public entry uses it at both ends of its
     * pipeline.
     */
    @Autowired
    private DataServer dataServer;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Gives access to the Spark RPC API used for layer descriptions, persistence and most
     * processes, all addressed by data tags built from layer names.
     */
    @Autowired
    private RpcClientProxy client;

    /**
     * Runs filter, calculator, CRS, binary and unitary processes, with layers addressed by plain
     * name.
     */
    @Autowired
    private ProcessServer processServer;

    /**
     * Only passed on to PluginParallelManager for the connectivity plugin runs.
     */
    @Autowired
    private JobManager jobManager;

    /**
     * Loads both inputs under fresh UUID job ids and runs overlay with the intersection process. A
     * layer counts as in memory when loadVectorLayer returns its identity string unchanged, and
     * such a layer gets no extra extent filter in overlay. recomputeOtherFields is passed as null,
     * so only base fields can be recomputed by area ratio.
     */
    @Override
    public Map<String, Object> intersectionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                                   String otherIdentity, String otherFilter, Map<String, String> intersectionParams,
                                                   String resultIdentity, boolean persistDisk, String resultUrl,
                                                   String taskId, String jobId) {
        String processName = IntersectionProcess.NAME();

        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter), taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter), taskId,UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        //执行叠加流程，将结果图层保存为内存图层
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName),
                baseFilter, recomputeBaseFields,
                otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null,
                processName, intersectionParams, resultLayerName, taskId);

        // Without persistDisk, the result exists only under resultLayerName for later steps to
        // read.
        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合求交流程!");
    }

    /**
     * Same flow as intersectionProcess but with the clip process. The map named intersectionParams
     * is forwarded as the clip parameters, and only base fields can be recomputed.
     */
    @Override
    public Map<String, Object> clipProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                           String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity,
                                           boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String processName = ClipProcess.NAME();

        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter), taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter), taskId,UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        //执行叠加流程，将结果图层保存为内存图层
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName),
                baseFilter, recomputeBaseFields,
                otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null,
                processName, intersectionParams, resultLayerName, taskId);

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合裁切流程!");
    }

    /**
     * Same flow with the erase process. In overlay, erase gets an extent filter on the second
     * layer only, never on the base layer.
     */
    @Override
    public Map<String, Object> eraseProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                            String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity,
                                            boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String processName = EraseProcess.NAME();

        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter), taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter), taskId,UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        //执行叠加流程，将结果图层保存为内存图层
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName),
                baseFilter, recomputeBaseFields,
                otherLayerName, StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, null,
                processName, intersectionParams, resultLayerName, taskId);

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合擦除流程!");
    }

    /**
     * Besides identityProcess, this is the only two-layer entry that forwards
     * recomputeOtherFields. overlay applies no extent filter to union inputs, so only the
     * attribute filters narrow either layer.
     */
    @Override
    public Map<String, Object> unionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                            String unionIdentity, String otherFilter, String recomputeOtherFields,
                                            Map<String, String> params,
                                            String resultIdentity, boolean persistDisk, String resultUrl,
                                            String taskId, String jobId) {
        String processName = UnionProcess.NAME();

        //加载基础图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter), taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(unionIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter), taskId,UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        //执行叠加流程，将结果图层保存为内存图层
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName),
                baseFilter, recomputeBaseFields,
                otherLayerName, StringUtils.equals(unionIdentity, otherLayerName),
                otherFilter, recomputeOtherFields,
                processName, params, resultLayerName, taskId);

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合联合流程!");
    }


    /**
     * Loads both layers like the overlays but hands over to overlayAssign, which writes values
     * from the second layer onto the base features instead of returning overlay pieces.
     */
    @Override
    public Map<String, Object> assignProcess(String baseIdentity, String baseFilter, String otherIdentity, String otherFilter,
                                             String assignFields, String assignType,
                                             boolean isConsiderNull, String defaultValue, String resultIdentity, boolean persistDisk,
                                             String resultUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter), taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter), taskId,UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        overlayAssign(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName), baseFilter,
                otherLayerName, StringUtils.equals(otherIdentity, otherLayerName), otherFilter,
                assignFields, assignType, isConsiderNull, defaultValue, resultLayerName, taskId);
        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合叠加赋值流程!");
    }


    /**
     * Identity lets both sides be recomputed; overlay narrows only the second layer by extent for
     * this process.
     */
    @Override
    public Map<String, Object> identityProcess(String baseIdentity, String baseFilter, String recomputeBaseFields,
                                               String otherIdentity, String otherFilter,
                                               String recomputeOtherFields,
                                               Map<String, String> identityParams, String resultIdentity,
                                               boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String processName = IdentityProcess.NAME();
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getSourceFilterParams(baseFilter),
                taskId,UUIDUtils.getUUID());
        String otherLayerName = dataServer.loadVectorLayer(otherIdentity,
                InputParamUtils.getSourceFilterParams(otherFilter),
                taskId,UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        overlay(baseLayerName, StringUtils.equals(baseIdentity, baseLayerName),
                baseFilter, recomputeBaseFields, otherLayerName,
                StringUtils.equals(otherIdentity, otherLayerName),
                otherFilter, recomputeOtherFields, processName,
                identityParams, resultLayerName, taskId);
        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合标识分析流程!");
    }


    /**
     * Single-step dissolve. The same dissolveParams map feeds both the load parameters and the RPC
     * process, and the caller's jobId is passed to the RPC call.
     */
    @Override
    public Map<String, Object> dissolveProcess(String baseIdentity,
                                               Map<String, String> dissolveParams,
                                               String resultIdentity, boolean persistDisk,
                                               String resultUrl, String taskId, String jobId) {
        String processName = DissolveProcess.NAME();

        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getInputVectorParams(dissolveParams), taskId, UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                processName, dissolveParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayerName), taskId, jobId);
        log.info(message);

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合融合分析流程!");
    }


    /**
     * Loads the layer with an empty parameter map and delegates to distinct, which runs the
     * overlay-distinct process.
     */
    @Override
    public Map<String, Object> distinctProcess(String baseIdentity, String recomputeFields,
                                               String resultIdentity, boolean persistDisk,
                                               String resultUrl, String taskId, String jobId) {
        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getInputVectorParams(new HashMap<>()), taskId,UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        distinct(baseLayerName, recomputeFields, taskId, resultLayerName);

        log.info("完成去重计算");

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }

        return ResponseBuilder.buildSuccess("完成组合去重流程!");
    }


    /**
     * Runs connectivity through PluginParallelManager under the plugin name connectivity. The save
     * step is issued only after runPlugin returns.
     */
    @Override
    public Map<String, Object> connectivityProcess(String baseIdentity, Map<String, String> connectivityParams,
                                                   String resultIdentity, boolean persistDisk,
                                                   String resultUrl, String taskId, String jobId) {
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(connectivityParams),
                taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        // Arguments reach apply only through the Object array, so its order must match the casts:
        // base layer, parameters, result layer, task id.
        PluginParallelManager.runPlugin("connectivity", new Function<Object[], Void>() {
            @Override
            public Void apply(Object[] objects) {
                connectivity((String) objects[0], (Map<String, String>) objects[1],
                        (String) objects[2], (String) objects[3]);
                return null;
            }
        }, new Object[]{baseLayerName, connectivityParams, resultLayerName, taskId}, jobManager, jobId, taskId);


        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合连通性分析流程!");
    }


    @Override
    public Map<String, Object> bufferProcess(String baseIdentity, Map<String, String> bufferParams,
                                             String dissolve_type, String resultIdentity, boolean persistDisk,
                                             String resultUrl, String taskId, String jobId) {
        // bufferParams serve both as load parameters, through getInputVectorParams, and as buffer
        // options.
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity, InputParamUtils.getInputVectorParams(bufferParams),
                taskId, UUIDUtils.getUUID());
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);

        // CONNECT in any letter case goes through the connectivity plugin runner, like
        // connectivityProcess. Every other dissolve type, blank included, calls buffer directly,
        // and buffer decides whether to dissolve or throw.
        if (DISSOLVE_TYPE_CONNECTIVITY.equalsIgnoreCase(dissolve_type)) {
            // buffer receives the five array entries in order, so adding or moving an entry means
            // changing the casts as well.
            PluginParallelManager.runPlugin("connectivity", objects -> {
                buffer((String) objects[0], (Map<String, String>) objects[1],
                        (String) objects[2], (String) objects[3], (String) objects[4]);
                return null;
            }, new Object[]{baseLayerName, bufferParams, dissolve_type, resultLayerName, taskId},
                    jobManager, jobId, taskId);
        } else {
            buffer(baseLayerName, bufferParams, dissolve_type, resultLayerName, taskId);
        }


        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成组合缓冲分析流程!");
    }

    /**
     * Runs the grid split process once over the loaded layer. Unlike dissolveProcess, it sends a
     * fresh UUID rather than jobId to the RPC call.
     */
    @Override
    public Map<String, Object> gridSplit(String baseIdentity, Map<String, String> splitParams, String resultIdentity,
                                         boolean persistDisk, String resultUrl, String taskId, String jobId) {
        String processName = VectorDataSetGridSplitProcess$.MODULE$.NAME();
        //加载图层
        String baseLayerName = dataServer.loadVectorLayer(baseIdentity,
                InputParamUtils.getInputVectorParams(splitParams), taskId, UUIDUtils.getUUID());

        //生成结果图层名称
        String resultLayerName = dataServer.generalResultLayerName(resultIdentity);
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseLayerName),
                processName, splitParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayerName), taskId, UUIDUtils.getUUID());
        log.info(message);

        if (persistDisk) {
            //持久化结果图层
            dataServer.saveVectorLayer(resultLayerName, resultUrl, taskId, jobId);
        }
        return ResponseBuilder.buildSuccess("完成网格剖分!");
    }


    /**
     * Builds the assignment result in seven steps: parse the field specs, validate the base layer,
     * filter and reproject both layers, give the base layer a single oid, intersect, map result
     * columns to indexes, then run the SQL in assignStage. The base layer must be spatial and must
     * not already hold any output name from fieldMap.
     */
    public void overlayAssign(String baseLayerName, boolean baseIsMem, String baseFilter,
                              String otherLayerName, boolean otherIsMem, String otherFilter,
                              String assignFields, String assignType, boolean isConsiderNull,
                              String defaultValues,
                              String resultLayerName, String taskId) {
        log.info("进入叠加赋值流程, 参数为 => baseFilter:" + baseFilter + ", otherFilter:" + otherFilter +
                ", assignFields:" + assignFields + ", assignType:" + assignType + ", isConsiderNull:" +
                toJSON(isConsiderNull) + ", defaultValues:" + defaultValues);

        // A blank field list is rejected before any RPC call is made.
        if (StringUtils.isBlank(assignFields)) {
            throw new ParamException("必须设置叠加赋值字段名称!", Thread.currentThread(), 3);
        }
        //1、解析赋值字段与赋值参数
        Map<String, String> fieldMap = new HashMap<>();
        Map<String, String> defaultValueMap = new HashMap<>();
        // Fills fieldMap from raw name to output name, and defaultValueMap from raw name to
        // default value; both are keyed by the raw field name in the second layer.
        parseAssignParams(assignFields, defaultValues, fieldMap, defaultValueMap);
        log.info("赋值字段映射:" + toJSON(fieldMap));
        log.info("赋值字段默认值映射:" + toJSON(defaultValueMap));

        //2、获取原图层的描述信息
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName), taskId, UUIDUtils.getUUID());
        Map<String, String> baseLayerDescMap = baseLayerInfo.getDataDescMap();
        List<String> baseLayerFieldNames = RpcRespondUtils.getVectorFieldInfo(baseLayerInfo)
                .stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        //2.1 判断原始图层中字段中是否包含赋值字段
        if (CollectionUtils.containsAny(baseLayerFieldNames, fieldMap.values())) {
            throw new DuplicateException("原始图层字段包含赋值后的字段，请重新设置赋值字段映射", Thread.currentThread(), 3);
        }
        //2.2 判断是否是空间图层
        if (StringUtils.isBlank(baseLayerDescMap.get(VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY()))) {
            throw new NotSupportException("不支持非空间图层进行叠加赋值操作", Thread.currentThread(), 3);
        }

        //3、获取赋值图层的描述信息
        RpcDescDataRespond otherLayerInfo = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(otherLayerName), taskId, UUIDUtils.getUUID());
        //3.1 属性筛选
        String bFilterLayerName = filter(baseLayerName, baseFilter, taskId, UUIDUtils.getUUID());

        //3.2基于基础图层的空间信息增加属性筛选
        String oFilterLayerName;
        // Only when the second layer's loaded name differs from its identity is its filter
        // extended. Entry 1 of getExtraFilter's map is the second layer's filter, and a missing
        // entry yields null.
        if (!otherIsMem) {
            String extraFilter = GeometryBoundaryUtils.getExtraFilter(baseLayerInfo, otherLayerInfo,
                    OVERLAY_OPTIMIZE_RATE).getOrDefault(1, null);
            log.info("赋值图层新增空间筛选条件: " + extraFilter);
            otherFilter = GeometryBoundaryUtils.addExtraFilter(otherFilter, extraFilter);
            oFilterLayerName = filter(otherLayerName, otherFilter, taskId, UUIDUtils.getUUID());
        } else {
            oFilterLayerName = filter(otherLayerName, otherFilter, taskId, UUIDUtils.getUUID());
        }

        log.info("属性筛选后的基础图层为:" + bFilterLayerName);
        log.info("属性筛选后的叠加图层为:" + oFilterLayerName);

        //3.3 坐标系转换
        String otherTransLayerName = transFormCrs(oFilterLayerName, baseLayerDescMap.get(VectorDataManager.DataDesc$.MODULE$.CRS()), taskId, UUIDUtils.getUUID());
        log.info("坐标转换后的叠加图层为:" + otherTransLayerName);

        //4、给基础图层添加oid字段
        CreateOidLayerInfo createOidLayerInfo = createOid(bFilterLayerName, taskId, UUIDUtils.getUUID());

        //4.1 持久化基础图层
        client.getSparkRpcClientApi().persistData(AtlasTagUtils.getAtlasRpcDataTag(createOidLayerInfo.getLayerName()), taskId, UUIDUtils.getUUID());
        log.info("完成" + baseLayerName + "数据持久化!");


        //5、叠加计算
        String processName = IntersectionProcess$.MODULE$.NAME();
        String preResultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        Map<String, String> processParams = new HashMap<>();
        processParams.put("atlas.process.vector.common.intersection.is.repair", "false");
        processServer.binaryProcess(createOidLayerInfo.getLayerName(), otherTransLayerName, processName,
                processParams, preResultLayerName, taskId, UUIDUtils.getUUID());
        log.info("叠加执行结果图层为:" + preResultLayerName);

        //6、解析oid字段与赋值字段在叠加结果中的索引映射
        int[] startIndex = new int[]{1};
        int[] bAreaNameIndexFlag = new int[]{-1};
        int[] oAreaNameIndexFlag = new int[]{-1};
        // addIndexFlag is true and the oid name is the only field, so the map has one entry: the
        // oid's index in the intersection output.
        Map<Integer, String> oidNameMap = getRenameMap(createOidLayerInfo.getLayerName(),
                null, bAreaNameIndexFlag, createOidLayerInfo.getOidName(), taskId, true, startIndex);
        // Maps each raw assignment field, taken from fieldMap's keys, to its column index in the
        // intersection output.
        Map<Integer, String> renameMap = getRenameMap(otherTransLayerName,
                null, oAreaNameIndexFlag, StringUtils.join(fieldMap.keySet(), ","), taskId, false, startIndex);

        logInfo(renameMap);
        //7、根据oid字段进行赋值并统计

        assignStage(createOidLayerInfo.getLayerName(), createOidLayerInfo.isDelete(), preResultLayerName,
                oidNameMap, assignType, renameMap,
                fieldMap, isConsiderNull, defaultValueMap, resultLayerName, taskId);

    }

    /**
     * Splits the comma-separated specs. An entry raw:final keeps raw as the key and final as the
     * output name, while a plain entry maps to itself. Defaults pair with fields by position.
     * Example: assignFields code:c,type with defaults x give fieldMap {code=c, type=type} and
     * defaultValueMap {code=x}.
     */
    public void parseAssignParams(String assignFields, String defaultValues,
                                  Map<String, String> fieldMap, Map<String, String> defaultValueMap) {
        String[] rawAssignField = StringUtils.split(assignFields, ",");
        // Stays null for a blank default list, which leaves defaultValueMap empty.
        String[] defaultValueArray = null;
        if (StringUtils.isNotBlank(defaultValues)) {
            defaultValueArray = StringUtils.split(defaultValues, ",");
        }
        for (int i = 0; i < rawAssignField.length; i++) {
            //赋值字段格式为 raw:final, 如果指定了final 则按照final作为字段的输出名称保留在最终的结果图层中
            String key;
            String value;
            if (rawAssignField[i].contains(":")) {
                String[] kv = rawAssignField[i].split(":");
                key = kv[0];
                value = kv[1];
            } else {
                key = rawAssignField[i];
                value = rawAssignField[i];
            }
            fieldMap.put(key, value);
            // Defaults are recorded only for fields that have a value in the default list. Otherwise
            // each field falls back to an empty-string default later on.
            if (defaultValueArray != null && i < defaultValueArray.length) {
                defaultValueMap.put(key, defaultValueArray[i]);
            }
        }
    }

    /**
     * 叠加赋值流程具体实现
     *
     * @param layerName         基础图层
     * @param deleteOid         基础图层是否会根据oid重建，决定如何创建oid到属性映射
     * @param preMiddleLayer    前置流程（求交流程）的执行结果图层
     * @param oidMap            oid字段在叠加结果中的索引映射
     * @param assignType        赋值标识
     * @param renameMap         赋值字段在叠加结果中的索引映射
     * @param assignFieldMap    赋值字段到结果字段名称的映射
     * @param isConsiderNull    是否需要考虑基于基础图层的空值进行更新，如果为false 则不需要考虑基础图层的空值，直接赋值运算
     * @param defaultValueMap   赋值字段的默认值
     * @param resultLayer       结果图层
     * @param taskId            任务名称
     */
    public void assignStage(String layerName, boolean deleteOid, String preMiddleLayer, Map<Integer, String> oidMap,
                            String assignType, Map<Integer, String> renameMap,
                            Map<String, String> assignFieldMap, boolean isConsiderNull, Map<String, String> defaultValueMap,
                            String resultLayer, String taskId) {
        //1、统计获取需要保留的字段：基础图层OID字段，赋值字段序号，叠加汇总面积等
        RpcDescDataRespond descDataRespond = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(preMiddleLayer), taskId, UUIDUtils.getUUID());
        // Column order of the intersection output; the indexes in oidMap and renameMap refer to
        // this list.
        List<FieldInfo> fieldInfos = RpcRespondUtils.getVectorFieldInfo(descDataRespond);
        List<String> aFields = fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        log.info("统计表的全部字段为:" + StringUtils.join(aFields, ","));
        // oidMap holds a single entry, so its one key is the oid's column index.
        int oidIndex = oidMap.keySet().toArray(new Integer[]{})[0];

        //1.1 基础图层oid字段
        String rOidName = oidMap.get(oidIndex);
        String oidName = fieldInfos.get(oidIndex).getFieldName();

        //1.2 赋值字段序号
        List<String> rAssignFields = renameMap.keySet().stream()
                .map(fieldInfos::get)
                .map(FieldInfo::getFieldName)
                .collect(Collectors.toList());

        //1.3 统计预置字段：统计参与赋值的各属性面积
        String geometryField = descDataRespond.getDataDescMap().get(VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY());
        // A missing geometry field in the intersection output stops the flow before any area is
        // computed.
        if (StringUtils.isBlank(geometryField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }
        // Adds the area of every intersection piece; this is the weight summed per oid below.
        ComputeLayerInfo computeLayerInfo = computeArea(preMiddleLayer, true, taskId, UUIDUtils.getUUID());

        //1.4 清理多余字段：仅留oid以及赋值字段和赋值权重
        List<String> removeFields = new ArrayList<>();
        removeFields.addAll(aFields);
        List<String> retainFields = new ArrayList<>();
        retainFields.add(oidName);
        retainFields.addAll(rAssignFields);
        retainFields.add(computeLayerInfo.getAreaName());

        //1.5 执行删除多余字段操作
        removeFields.removeAll(retainFields);
        String middleLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_mid_" + UUIDUtils.getUUID();
        Map<String, String> processParams = new HashMap<>();
        processParams.put(AtlasProcessFieldRemoveParams$.MODULE$.REMOVE_FIELDS(), StringUtils.join(removeFields, ","));
        client.getSparkRpcClientApi()
                .unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(computeLayerInfo.getComputeLayerName())
                        , FieldRemoveProcess$.MODULE$.NAME(), processParams
                        , AtlasTagUtils.getAtlasRpcDataTag(middleLayer), taskId, UUIDUtils.getUUID());

        //2、中间图层持久化
        client.getSparkRpcClientApi().persistData(
                AtlasTagUtils.getAtlasRpcDataTag(middleLayer), taskId, UUIDUtils.getUUID());
        log.info("完成" + middleLayer + "数据持久化!");

        //3、按照oid字段+赋值字段进行分组统计
        String statisticArea = AREA_FIELD_PREFIX + "_" + UUIDUtils.getUUID();
        String middleLayerView = RpcNameUtils.getViewName(middleLayer);
        String statisticSql = "select `" + oidName + "`," + "`" + StringUtils.join(rAssignFields, "`,`") + "`" + ","
                + "sum(`" + computeLayerInfo.getAreaName() + "`) as " + statisticArea
                + " from " + middleLayerView + " " + "group by "
                + "`" + oidName + "`,`" + StringUtils.join(rAssignFields, "`,`") + "`";

        //3.1 给统计图层添加二次统计字段（根据oid 进行开窗）
        String statisticViewAlias = "a";
        String assignAreaField = AREA_FIELD_PREFIX + "_" + UUIDUtils.getUUID();
        String sumAreaField = AREA_FIELD_PREFIX + "_" + UUIDUtils.getUUID();

        //3.2 求交后根据字段进行二次统计
        String rowKeyField = ROW_KEY_PREFIX + "_" + UUIDUtils.getUUID();
        // Second level: ranks each oid's combinations in the order from
        // AssignType.getSparkSqlFunc. It adds the oid's total intersected area as sumAreaField and
        // keeps each combination's own area as assignAreaField. Continuing the example, both rows
        // of oid 7 get a total of 65.
        String groupSql = "select " + statisticViewAlias + ".`" + oidName + "`," + statisticViewAlias + ".`" + StringUtils.join(rAssignFields, "`," + statisticViewAlias + ".`") + "`,"
                + "row_number() over(partition by " + statisticViewAlias + ".`" + oidName + "` order by "
                + AssignType.getSparkSqlFunc(assignType, statisticViewAlias, statisticArea) + ")  as " + rowKeyField + ", "
                + "sum(" + statisticViewAlias + ".`" + statisticArea + "`) over (partition by " + statisticViewAlias + ".`" + oidName + "`) " + sumAreaField + ", "
                + statisticViewAlias + ".`" + statisticArea + "` " + assignAreaField + " from (" + statisticSql + ") " + statisticViewAlias;

        String groupViewAlias = "b";
        // Keeps rank 1 only, so at most one combination per oid reaches the join; which
        // combination that is depends on the ordering for assignType.
        String filterSql = "select " + groupViewAlias + ".`" + oidName + "`," + groupViewAlias + ".`" + StringUtils.join(rAssignFields, "`," + groupViewAlias + ".`") + "`,"
                + groupViewAlias + ".`" + assignAreaField + "`," + groupViewAlias + ".`" + sumAreaField + "` from (" + groupSql + ") " + groupViewAlias
                + " where " + groupViewAlias + ".`" + rowKeyField + "`=1";
        //3.3 将满足赋值类型的赋值内容更新到基础图层中
        String filterViewAlias = "c";
        // layerName is the oid layer, so its view holds the rOidName column used in the join.
        String baseView = RpcNameUtils.getViewName(layerName);
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi().descData(
                AtlasTagUtils.getAtlasRpcDataTag(layerName), taskId, UUIDUtils.getUUID());
        String baseGeomField = baseLayerInfo.getDataDescMap().get(VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY());
        if (StringUtils.isBlank(baseGeomField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }
        List<String> baseLayerFields = RpcRespondUtils.getVectorFieldInfo(baseLayerInfo)
                .stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        // A generated oid is dropped from the selected base fields so it does not reach the
        // result; the name removed is the output-side oidName.
        if (deleteOid) {
            baseLayerFields.remove(oidName);
        }

        String baseLayerAlias = "d";
        StringBuilder joinSqlBuilder = new StringBuilder("select " + baseLayerAlias + ".`"
                + StringUtils.join(baseLayerFields, "`," + baseLayerAlias + ".`") + "`,");
        // Each assignment column becomes one CASE expression. renameMap keys give the raw column
        // in aFields and, through assignFieldMap, the output alias, with an empty string as the
        // default when none was given.
        if (isConsiderNull) {
            for (Integer i : renameMap.keySet()) {
                joinSqlBuilder.append(assignCaseWhenIncludeNull(baseLayerAlias, baseGeomField, assignType,
                        filterViewAlias, assignAreaField, sumAreaField, aFields.get(i),
                        assignFieldMap.get(renameMap.get(i)),
                        defaultValueMap.getOrDefault(renameMap.get(i), ""))).append(",");
            }

        } else {
            for (Integer i : renameMap.keySet()) {
                joinSqlBuilder.append(assignCaseWhen(filterViewAlias, assignAreaField, aFields.get(i),
                        assignFieldMap.get(renameMap.get(i)),
                        defaultValueMap.getOrDefault(renameMap.get(i), ""))).append(",");
            }
        }

        // Removes the comma after the last CASE expression.
        joinSqlBuilder.deleteCharAt(joinSqlBuilder.length() - 1);
        // The left join keeps every base feature. A feature with no intersection gets null areas,
        // which the CASE expressions turn into the default value.
        joinSqlBuilder.append(" from " + baseView + " as " + baseLayerAlias + " left join (" + filterSql + ") as " + filterViewAlias
                + " on " + baseLayerAlias + ".`" + rOidName + "`" + " = " + filterViewAlias + ".`" + oidName + "`");

        String joinSql = joinSqlBuilder.toString();
        log.info("执行SparkSql:" + joinSql);
        //调用sql执行，将执行结果输出到结果图层中
        Map<String, String> sqlParams = new HashMap<>();
        sqlParams.put(AtlasProcessRunSqlParams.SQL_EXPRESSION(), joinSql);
        sqlParams.put(SqlSimpleApiFactory.SAVE_STATISTIC_LAYER_ORDER(), "0");
        // Both the base layer and the middle layer are listed so the SQL can address both views.
        String message = client.getSparkRpcClientApi().listProcess(
                Arrays.asList(AtlasTagUtils.getAtlasRpcDataTag(layerName),
                        AtlasTagUtils.getAtlasRpcDataTag(middleLayer)
                ), RunSqlProcess$.MODULE$.NAME(), sqlParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayer), taskId, UUIDUtils.getUUID());
        log.info(message);
    }

    /**
     * A feature with no overlap gets the default. Otherwise the uncovered area, base area minus
     * total overlap, is compared with the chosen combination's area using the operator from
     * AssignType.getSparkSqlCasWhen; when that comparison holds, the default is used, else the
     * chosen value. Example: base area 100, total overlap 65 and chosen area 40 compare an
     * uncovered 35 against 40.
     */
    public String assignCaseWhenIncludeNull(String baseLayerAlias, String baseGeomField,
                                            String assignType, String groupViewAlias, String groupAreaField,
                                            String sumAreaField, String rawAssignField,
                                            String finalAssignField, String defaultValue) {
        return "case when " + groupViewAlias + ".`" + groupAreaField + "` is null then " + sqlStringLiteral(defaultValue) + " else " +
                "case when " + "(st_area(" + baseLayerAlias + ".`" + baseGeomField + "`) - " + groupViewAlias + ".`"
                + sumAreaField + "`) " + AssignType.getSparkSqlCasWhen(assignType) + " " + groupViewAlias + ".`"
                + groupAreaField + "` then " + sqlStringLiteral(defaultValue) + " else "
                + groupViewAlias + ".`" + rawAssignField + "` end end as " + sqlIdentifier(finalAssignField);
    }

    /**
     * Only the no-overlap case gets the default; any matched feature takes the chosen
     * combination's value whatever its share of the area.
     */
    public String assignCaseWhen(String groupViewAlias, String groupAreaField, String rawAssignField,
                                 String finalAssignField, String defaultValue) {
        return "case when " + groupViewAlias + ".`" + groupAreaField + "` is null then " + sqlStringLiteral(defaultValue) + " else "
                + groupViewAlias + ".`" + rawAssignField + "` end as " + sqlIdentifier(finalAssignField);
    }

    /**
     * Quotes a value as a Spark SQL string literal. Backslashes are doubled before quotes are
     * escaped, so the backslash added for a quote is not doubled again. Example: it's becomes
     * 'it\'s', and null becomes ''.
     */
    private static String sqlStringLiteral(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, so a`b becomes `a``b`; null
     * becomes an empty quoted name.
     */
    private static String sqlIdentifier(String name) {
        return "`" + StringUtils.defaultString(name).replace("`", "``") + "`";
    }

    /**
     * 连通性
     *
     * @param layerName 基础图层
     */
    public void connectivity(String layerName, Map<String, String> connectivityParams, String resultLayer, String taskId) {

        // A single connected-components process from layerName into resultLayer, with
        // connectivityParams passed through unchanged.
        String message = client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(layerName),
                VectorDataSetConnectedComponentsProcess.NAME(), connectivityParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayer), taskId, UUIDUtils.getUUID());

        log.info(message);
    }

    /**
     * 图斑缓冲
     *
     * @param baseName    基础图层名称
     * @param params      缓冲参数
     * @param resultName  最终结果输出图层名称
     * @param dissolve_type  融合方式
     * @param taskId      任务名称
     */
    public void buffer(String baseName, Map<String, String> params, String dissolve_type, String resultName, String taskId) {

        // Works on a copy, so the caller's map, which bufferProcess also used for loading, keeps
        // the option names.
        Map<String, String> bufferParams = new HashMap<>(params);
        //将端点类型与边类型名称转换为对应的数值编码
        if (bufferParams.containsKey(AtlasProcessBufferParams.END_TYPE())) {
            // The lookup reads the name from the original params; the copy then holds the code as
            // a string.
            bufferParams.put(AtlasProcessBufferParams.END_TYPE(),
                    BUFFER_DICT.get(params.get(AtlasProcessBufferParams.END_TYPE())).toString());
        }
        if (bufferParams.containsKey(AtlasProcessBufferParams.SIDE_TYPE())) {
            bufferParams.put(AtlasProcessBufferParams.SIDE_TYPE(),
                    BUFFER_DICT.get(params.get(AtlasProcessBufferParams.SIDE_TYPE())).toString());
        }

        log.info("开始图斑缓冲，缓冲参数为:{}, 融合类型{}", toJSON(bufferParams), dissolve_type);
        // The raw buffer output goes to a temporary layer first; the later steps rename or
        // dissolve it into resultName.
        String bufferLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_b_" + UUIDUtils.getUUID();
        client.getSparkRpcClientApi().unitaryProcess(
                AtlasTagUtils.getAtlasRpcDataTag(baseName),
                BufferProcess$.MODULE$.NAME(), bufferParams,
                AtlasTagUtils.getAtlasRpcDataTag(bufferLayer), taskId, UUIDUtils.getUUID()
        );

        // Only a blank value or the exact upper-case NONE skips dissolving. Any other spelling,
        // such as none, reaches the switch and, since it matches no case, throws
        // NotSupportException.
        if (StringUtils.isBlank(dissolve_type) || StringUtils.equals(DISSOLVE_TYPE_NONE, dissolve_type)) {
            dataServer.renameData(bufferLayer, resultName, taskId, UUIDUtils.getUUID());
            return;
        }
        switch (dissolve_type.toUpperCase()) {
            case DISSOLVE_TYPE_CONNECTIVITY: {
                // Connected components writes a component id into a UUID-named field, dissolve
                // merges the buffers that share that id, and the rename turns the field into
                // objectid while writing resultName.
                String FINAL_ID = "objectid";
                //计算连通性字段
                String connectivityField = "c_" + UUIDUtils.getUUID();
                String connectivityLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_c_" + UUIDUtils.getUUID();
                Map<String, String> connectivityParams = new HashMap<>();
                connectivityParams.put(AtlasProcessConnectedComponentsParams.FIELD_NAME(), connectivityField);
                client.getSparkRpcClientApi().unitaryProcess(
                        AtlasTagUtils.getAtlasRpcDataTag(bufferLayer),
                        VectorDataSetConnectedComponentsProcess.NAME(), connectivityParams,
                        AtlasTagUtils.getAtlasRpcDataTag(connectivityLayer), taskId, UUIDUtils.getUUID()
                );

                //按照连通性字段进行融合
                String dissolveLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_d_" + UUIDUtils.getUUID();
                Map<String, String> dissolveParams = new HashMap<>();
                dissolveParams.put(AtlasProcessDissolveParams.GROUP_FIELDS(), connectivityField);
                client.getSparkRpcClientApi().unitaryProcess(
                        AtlasTagUtils.getAtlasRpcDataTag(connectivityLayer),
                        DissolveProcess.NAME(), dissolveParams,
                        AtlasTagUtils.getAtlasRpcDataTag(dissolveLayer), taskId, UUIDUtils.getUUID()
                );

                //图层字段重命名
                Map<String, String> renameFieldParams = new HashMap<>();
                renameFieldParams.put(AtlasProcessFieldRenameParams.OLD_FIELDS(), connectivityField);
                renameFieldParams.put(AtlasProcessFieldRenameParams.NEW_FIELDS(), FINAL_ID);
                client.getSparkRpcClientApi().unitaryProcess(
                        AtlasTagUtils.getAtlasRpcDataTag(dissolveLayer),
                        FieldRenameProcess$.MODULE$.NAME(), renameFieldParams,
                        AtlasTagUtils.getAtlasRpcDataTag(resultName), taskId, UUIDUtils.getUUID()
                );
                break;
            }

            // GRID is recognised but throws NotImplementedException.
            case DISSOLVE_TYPE_GRID: {
                throw new NotImplementedException("暂未实现当前缓冲方法:" + dissolve_type + "!", Thread.currentThread(), 3);
            }

            default: {
                throw new NotSupportException("不支持当前融合方法:" + dissolve_type + "!", Thread.currentThread(), 3);
            }

        }


    }

    /**
     * 大数据去重计算；
     *
     * @param baseLayerName    基础图层
     * @param recomputeFields  重新计算面积的字段
     * @param taskId           任务编号
     * @param resultLayerName  最终结果图层的名称
     */
    public void distinct(String baseLayerName, String recomputeFields, String taskId, String resultLayerName) {
        //1、面积计算
        ComputeLayerInfo computerLayerInfo = computeArea(baseLayerName, StringUtils.isNotBlank(recomputeFields), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的基础图层为:" + computerLayerInfo.getComputeLayerName());
        log.info("面积计算后基础图层追加的面积字段为:" + computerLayerInfo.getAreaName());

        //2、叠加去重
        String preResultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        // overlay-distinct is addressed by its literal process name.
        processServer.unitaryProcess(computerLayerInfo.getComputeLayerName(),
                "overlay-distinct", new HashMap<>(), preResultLayerName,
                taskId, UUIDUtils.getUUID());
        log.info("叠加执行结果图层为:" + preResultLayerName);

        //3、重算面积
        if (StringUtils.isNotBlank(recomputeFields)) {
            // Only base fields exist here, so the second-layer arguments are null. getRenameMap
            // then returns an empty map for that side and its area index stays -1, which no column
            // index can equal.
            recomputeFields(computerLayerInfo.getComputeLayerName(),
                    computerLayerInfo.getAreaName(), recomputeFields,
                    null, null, null,
                    preResultLayerName, resultLayerName, taskId);
        } else {
            dataServer.renameData(preResultLayerName, resultLayerName, taskId, UUIDUtils.getUUID());
        }


    }

    /**
     * 求交叠加，裁切叠加，擦除叠加，联合叠加是针对指定图层进行通用叠加操作的底层实现，你可以指定图层名称、处理逻辑、属性过滤条件、重算字段列表、以及结果图层名称
     *
     * @param baseLayerName        基础图层
     * @param baseIsMem            基础图层是否是内存图层
     * @param baseFilter           基础图层的属性过滤条件
     * @param recomputeBaseFields  是否重算基础图层的面积以及哪些字段将在叠加完成后重算
     * @param otherLayerName       叠加图层
     * @param otherIsMem           叠加图层是否是内存图层
     * @param otherFilter          叠加图层的属性过滤条件
     * @param recomputeOtherFields 是否重算叠加图层的面积以及哪些字段需要在叠加完成后重算
     * @param processName          叠加流程的名称
     * @param resultLayerName      最终结果输出图层
     * @param taskId               任务名称
     */
    public void overlay(String baseLayerName, boolean baseIsMem,
                        String baseFilter, String recomputeBaseFields,
                        String otherLayerName, boolean otherIsMem,
                        String otherFilter, String recomputeOtherFields,
                        String processName, Map<String, String> processParams,
                        String resultLayerName, String taskId) {
        log.info("进入通用叠加流程, 参数为 => baseFilter:" + baseFilter + ", recomputeBaseFields:" + recomputeBaseFields +
                ", otherFilter:" + otherFilter + ", recomputeOtherFields:" + recomputeOtherFields + ", processName:" + processName
                + ", processParams:" + toJSON(processParams));

        //1、获取原图层的描述信息
        RpcDescDataRespond baseLayerInfo = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(baseLayerName), taskId, UUIDUtils.getUUID());
        Map<String, String> baseLayerDescMap = baseLayerInfo.getDataDescMap();
        //1.1 判断是否是空间图层
        if (StringUtils.isBlank(baseLayerDescMap.get(VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY()))) {
            throw new NotSupportException("不支持非空间图层进行空间计算操作", Thread.currentThread(), 3);
        }

        //2、获取叠加图层的描述信息
        RpcDescDataRespond otherLayerInfo = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(otherLayerName), taskId, UUIDUtils.getUUID());
        //2.1 根据两个图层的空间范围计算附加的空间筛选条件
        String nBaseFilter = baseFilter;
        String nOtherFilter = otherFilter;
        // Extent filters apply to clip, intersection, erase and identity only; union runs on the
        // attribute-filtered layers without them.
        if (StringUtils.equalsAnyIgnoreCase(processName, ClipProcess.NAME(),
                IntersectionProcess.NAME(), EraseProcess.NAME(), IdentityProcess.NAME())) {
            // Key 0 holds the base layer's filter and key 1 the second layer's; a missing key
            // yields null.
            Map<Integer, String> filterInfos = GeometryBoundaryUtils.getExtraFilter(baseLayerInfo, otherLayerInfo, OVERLAY_OPTIMIZE_RATE);
            // Only clip and intersection narrow the base layer by extent, and only when its loaded
            // name differs from its identity.
            if (StringUtils.equalsAnyIgnoreCase(processName, ClipProcess.NAME(), IntersectionProcess.NAME()) && !baseIsMem) {
                //裁切与求交流程中新增基础图层的空间筛选条件
                String baseSpatialFilter = filterInfos.getOrDefault(0, null);
                log.info("基础图层新增筛选条件:" + baseSpatialFilter);
                nBaseFilter = GeometryBoundaryUtils.addExtraFilter(baseFilter, baseSpatialFilter);
            }
            if (!otherIsMem) {
                String otherSpatialFilter = filterInfos.getOrDefault(1, null);
                log.info("叠加图层新增筛选条件:" + otherSpatialFilter);
                nOtherFilter = GeometryBoundaryUtils.addExtraFilter(otherFilter, otherSpatialFilter);
            }
        }

        // filter returns the input name unchanged when the filter is blank, so no extra layer is
        // made.
        String bFilterLayerName = filter(baseLayerName, nBaseFilter, taskId, UUIDUtils.getUUID());
        String oFilterLayerName = filter(otherLayerName, nOtherFilter, taskId, UUIDUtils.getUUID());


        log.info("属性筛选后的基础图层为:" + bFilterLayerName);
        log.info("属性筛选后的叠加图层为:" + oFilterLayerName);

        //3、坐标系转换
        String otherTransLayerName = transFormCrs(oFilterLayerName, baseLayerDescMap.get(VectorDataManager.DataDesc$.MODULE$.CRS()), taskId, UUIDUtils.getUUID());
        log.info("坐标转换后的叠加图层为:" + otherTransLayerName);

        //4、添加图形的面积信息
        ComputeLayerInfo bfComputerLayerInfo = computeArea(bFilterLayerName, StringUtils.isNotBlank(recomputeBaseFields), taskId, UUIDUtils.getUUID());
        ComputeLayerInfo ofComputerLayerInfo = computeArea(otherTransLayerName, StringUtils.isNotBlank(recomputeOtherFields), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的基础图层为:" + bfComputerLayerInfo.getComputeLayerName());
        log.info("面积计算后基础图层追加的面积字段为:" + bfComputerLayerInfo.getAreaName());
        log.info("面积计算后的叠加图层为:" + ofComputerLayerInfo.getComputeLayerName());
        log.info("面积计算后叠加图层图层追加的面积字段为:" + ofComputerLayerInfo.getAreaName());

        //5、叠加计算
        String preResultLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_r_" + UUIDUtils.getUUID();
        // Output columns follow the base layer's fields and then the second layer's, the order
        // that getRenameMap's indexes assume.
        processServer.binaryProcess(bfComputerLayerInfo.getComputeLayerName(),
                ofComputerLayerInfo.getComputeLayerName(), processName, processParams, preResultLayerName,
                taskId, UUIDUtils.getUUID());
        log.info("叠加执行结果图层为:" + preResultLayerName);

        //6、重算面积
        if (StringUtils.isNotBlank(recomputeBaseFields) || StringUtils.isNotBlank(recomputeOtherFields)) {
            recomputeFields(bfComputerLayerInfo.getComputeLayerName(),
                    bfComputerLayerInfo.getAreaName(), recomputeBaseFields,
                    ofComputerLayerInfo.getComputeLayerName(), ofComputerLayerInfo.getAreaName(), recomputeOtherFields,
                    preResultLayerName, resultLayerName, taskId);
        } else {
            dataServer.renameData(preResultLayerName, resultLayerName, taskId, UUIDUtils.getUUID());
        }
    }

    /**
     * Adds the area of each overlay piece, finds where the fields to recompute and the two
     * original area fields sit in the overlay output, then hands these indexes to recomputeRunSQL.
     */
    public void recomputeFields(String bLayerName, String bAreaName, String recomputeBaseFields,
                                String oLayerName, String oAreaName, String recomputeOtherFields,
                                String overlayLayerName, String resultLayerName, String taskId) {
        //7、计算叠加结果图层的面积
        ComputeLayerInfo computerLayerInfo = computeArea(overlayLayerName, StringUtils.isNotBlank(recomputeBaseFields) ||
                StringUtils.isNotBlank(recomputeOtherFields), taskId, UUIDUtils.getUUID());
        log.info("面积计算后的结果图层名称为:" + computerLayerInfo.getComputeLayerName());
        log.info("面积计算后的结果图层面积字段为:" + computerLayerInfo.getAreaName());

        //8、准备重算字段
        int[] startIndex = new int[]{1};
        int[] bAreaNameIndexFlag = new int[]{-1};
        int[] oAreaNameIndexFlag = new int[]{-1};
        // addIndexFlag is true when second-layer fields follow, so a base side with nothing to
        // recompute still advances the start index past its columns. Example: base fields a and
        // its area at indexes 1 and 2 leave the start at 3 for the second layer.
        Map<Integer, String> recomputeBaseFieldMap = getRenameMap(bLayerName, bAreaName, bAreaNameIndexFlag, recomputeBaseFields, taskId, StringUtils.isNotBlank(recomputeOtherFields), startIndex);
        Map<Integer, String> recomputeOtherFieldMap = getRenameMap(oLayerName, oAreaName, oAreaNameIndexFlag, recomputeOtherFields, taskId, false, startIndex);

        logInfo(recomputeBaseFieldMap);
        logInfo(recomputeOtherFieldMap);
        //9、重算字段
        recomputeRunSQL(computerLayerInfo.getComputeLayerName(), bAreaNameIndexFlag[0], oAreaNameIndexFlag[0], computerLayerInfo.getAreaName(),
                recomputeBaseFieldMap, recomputeOtherFieldMap, resultLayerName, taskId);
    }


    /**
     * 按照指定索引位置重算字段，其中字段需要照顾两个：基础图层Filed&叠加图层Field
     *
     * @param computeLayerName     参与计算的结果图层
     * @param lAreaIndex           基础图层面积字段在结果图层中的索引
     * @param rAreaIndex           叠加图层中面积字段在结果图层中的索引
     * @param oAreaName            面积字段的名称
     * @param recomputeBaseFieldMap 基础图层中需要按照系数重算的字段
     * @param recomputeOtherFieldMap 叠加图层中需要按照系数重算的字段
     * @param resultLayerName      最终结果图层
     * @param taskId               任务信息
     */
    public void recomputeRunSQL(String computeLayerName, int lAreaIndex, int rAreaIndex,
                                String oAreaName, Map<Integer, String> recomputeBaseFieldMap,
                                Map<Integer, String> recomputeOtherFieldMap,
                                String resultLayerName, String taskId) {
        AtlasRpcDataTag computeDataDescTag = AtlasTagUtils.getAtlasRpcDataTag(computeLayerName);
        RpcDescDataRespond computeDataDescRespond = client.getSparkRpcClientApi()
                .descData(computeDataDescTag, taskId, UUIDUtils.getUUID());
        List<String> fieldNames = RpcRespondUtils.getVectorFieldInfo(computeDataDescRespond).stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        log.info("面积计算后结果图层的字段名称为:" + String.join(",", fieldNames));

        String computeLayerView = RpcNameUtils.getViewName(computeLayerName);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");
        // Copies every column except the two original area columns and the new piece area column.
        // Columns listed in either map are scaled; the others are copied as they are.
        for (int fieldIndex = 0; fieldIndex < fieldNames.size(); fieldIndex++) {
            if (fieldIndex != lAreaIndex && fieldIndex != rAreaIndex &&
                    !StringUtils.equals(fieldNames.get(fieldIndex), oAreaName)) {
                // A scaled field is multiplied by the piece area and divided by its own side's
                // original area. Example: value 100, original area 50 and piece area 20 give
                // 100*20/50 = 40.
                if (recomputeBaseFieldMap.containsKey(fieldIndex)) {
                    appendComputeField(sqlBuilder, fieldNames.get(fieldIndex), fieldNames.get(lAreaIndex), oAreaName);
                } else if (recomputeOtherFieldMap.containsKey(fieldIndex)) {
                    appendComputeField(sqlBuilder, fieldNames.get(fieldIndex), fieldNames.get(rAreaIndex), oAreaName);
                } else {
                    appendField(sqlBuilder, fieldNames.get(fieldIndex));
                }
            }
        }
        //存储原字段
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
        // Drops the trailing comma left by the last appended column.
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(" from `").append(computeLayerView).append("`");
        String sql = sqlBuilder.toString();

        Map<String, String> sqlParams = new HashMap<>();
        sqlParams.put(AtlasProcessRunSqlParams.SQL_EXPRESSION(), sql);
        sqlParams.put(SqlSimpleApiFactory.SAVE_STATISTIC_LAYER_ORDER(), "0");
        String message = client.getSparkRpcClientApi().listProcess(
                Collections.singletonList(AtlasTagUtils.getAtlasRpcDataTag(computeLayerName)), RunSqlProcess$.MODULE$.NAME(), sqlParams,
                AtlasTagUtils.getAtlasRpcDataTag(resultLayerName), taskId, UUIDUtils.getUUID());
        log.info(message);
    }

    /**
     * Appends the original column under a backup alias; getUniqueStringFromSeq is given fieldNames
     * so the alias does not take the name of a column that is already present.
     */
    public void renameRawComputeField(StringBuilder sqlBuilder, List<String> fieldNames, int fieldIndex) {
        String fieldName = fieldNames.get(fieldIndex);
        String bakField = fieldName + BAK_FIELD_SUFFIX;
        bakField = com.garralin.atlas.common.utils.StringUtils.getUniqueStringFromSeq(bakField, fieldNames);
        sqlBuilder.append("`").append(fieldName).append("` AS `").append(bakField).append("`,");
    }

    /**
     * Emits field*overArea/baseArea AS field, so the scaled value keeps the original column name.
     */
    public void appendComputeField(StringBuilder sqlBuilder, String fieldName, String baseAreaName, String overAreaName) {
        sqlBuilder.append("`").append(fieldName).append("`*`").append(overAreaName).append("`/`").append(baseAreaName)
                .append("` AS `").append(fieldName).append("`,");
    }

    /**
     * Copies a column unchanged, leaving a trailing comma that recomputeRunSQL trims at the end.
     */
    public void appendField(StringBuilder sqlBuilder, String fieldName) {
        sqlBuilder.append("`").append(fieldName).append("`,");
    }

    /**
     * 获得图层源字段名称&全新的shp字段名称的映射关系
     *
     * @param layerName      需要计算的图层名称
     * @param areaName       面积字段名称
     * @param areaIndexFlag  输出面积字段在结果图层中的索引
     * @param recomputeFields 重新计算的字段名称 with split ','
     * @param taskId         任务编号
     * @param addIndexFlag   重算字段为空时是否累加起始索引
     * @param startIndexFlag            开始索引值
     * @return               原始图层中字段下标与字段的映射表
     */
    public Map<Integer, String> getRenameMap(String layerName, String areaName, int[] areaIndexFlag,
                                             String recomputeFields,
                                             String taskId, boolean addIndexFlag, int[] startIndexFlag) {
        // With nothing to recompute and no index to advance, returns at once without an RPC call
        // and leaves both flags untouched.
        if (StringUtils.isBlank(recomputeFields) && !addIndexFlag) {
            return new HashMap<>();
        }
        RpcDescDataRespond rpcDescDataRespond = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(layerName), taskId, UUIDUtils.getUUID());
        List<FieldInfo> fieldInfos = RpcRespondUtils.getVectorFieldInfo(rpcDescDataRespond);
        log.info("重算面积前字段为:" + fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.joining(",")));
        Map<String, String> fieldDescMap = rpcDescDataRespond.getDataDescMap();
        String geometryField = fieldDescMap.get(VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY());
        if (StringUtils.isBlank(geometryField)) {
            throw new NotFoundException("不能找到图形字段!", Thread.currentThread(), 3);
        }
        // Advances past this layer's columns minus one for the geometry, the same count the other
        // branch takes from fieldNames.
        if (StringUtils.isBlank(recomputeFields)) {
            startIndexFlag[0] = startIndexFlag[0] + fieldInfos.size() - 1;
            return new HashMap<>();
        }
        int startIndex = startIndexFlag[0];
        // Geometry is excluded, so indexes count only attribute columns, offset by the start
        // index.
        List<String> fieldNames = fieldInfos.stream().map(FieldInfo::getFieldName)
                .filter(fd -> !StringUtils.equals(fd, geometryField))
                .collect(Collectors.toList());

        // Names are trimmed, so a, b names the fields a and b.
        List<String> recomputeFieldList = Arrays.stream(recomputeFields.split(",")).map(String::trim).collect(Collectors.toList());
        //原始图层中字段列表应该 完全包含 重算字段列表
        if (!CollectionUtils.containsAll(fieldNames, recomputeFieldList)) {
            throw new ParamException("当前图层字段:" + StringUtils.join(fieldNames, ",")
                    + "不完全包含重算的图层字段:" + recomputeFields, Thread.currentThread(), 3);
        }

        Map<Integer, String> renameMap = new HashMap<>();

        // Keys are result-column indexes, so a name repeated in the list yields a single key.
        recomputeFieldList.forEach(recomputeField -> renameMap.put(fieldNames.indexOf(recomputeField) + startIndex, recomputeField));

        //记录面积字段在结果图层中的索引
        areaIndexFlag[0] = fieldNames.indexOf(areaName) + startIndex;
        startIndexFlag[0] = startIndexFlag[0] + fieldNames.size();
        return renameMap;
    }

    /**
     * Parses a layer identity JSON string; SneakyThrows lets Jackson's checked exceptions
     * propagate without a throws clause.
     */
    @SneakyThrows
    public LayerIdentityDto getLayerIdentityDto(String layerIdentity) {
        return objectMapper.readValue(layerIdentity, LayerIdentityDto.class);
    }


    /**
     * Serializes each entry of the DTO's data list into its own JSON string.
     */
    public List<String> getIdentities(LayerIdentityDto layerIdentityDto) {
        return layerIdentityDto.getDatas().stream().map(this::toJSON).collect(Collectors.toList());
    }

    @SneakyThrows
    public String toJSON(Object obj) {
        return objectMapper.writeValueAsString(obj);
    }

    @SneakyThrows
    public <T> T fromJSON(String jsonString, Class<T> clz) {
        return objectMapper.readValue(jsonString, clz);
    }

    /**
     * With a non-blank filter, writes the matching rows into a new temporary layer and returns its
     * name. Otherwise it returns layerName, so callers handle both cases the same way.
     */
    public String filter(String layerName, String filter, String taskId, String jobId) {
        if (StringUtils.isNotBlank(filter)) {
            //进行属性过滤操作
            String tempLayerName = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_f_" + UUIDUtils.getUUID();
            Map<String, String> filterParams = new HashMap<>();
            filterParams.put(AtlasProcessAttributeFilterParams.SQL_EXPRESSION(), filter);
            String message = processServer.filterProcess(layerName, filterParams, tempLayerName, taskId, jobId);
            log.info(message);
            return tempLayerName;
        } else {
            return layerName;
        }
    }

    /**
     * Generates a UUID-suffixed area field name and delegates to the overload below.
     */
    public ComputeLayerInfo computeArea(String layerName, boolean compute, String taskId, String jobId) {
        String areaName = AREA_FIELD_PREFIX + "_" + UUIDUtils.getUUID();
        return computeArea(layerName, compute, areaName, taskId, jobId);
    }

    /**
     * When compute is false, no process runs and the result carries the input layer with a null
     * area name, which callers read as having no area field.
     */
    public ComputeLayerInfo computeArea(String layerName, boolean compute, String areaName, String taskId, String jobId) {
        if (!compute) {
            return new ComputeLayerInfo(layerName, null);
        }

        //计算图层的面积
        String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_o_a_" + UUIDUtils.getUUID();
        Map<String, String> calculatorParams = new HashMap<>();
        calculatorParams.put(AtlasProcessCalculateParams.FIELD_NAME(), areaName);
        calculatorParams.put(AtlasProcessCalculateParams.CALCULATE_TARGET(), AtlasProcessCalculateParams.CalculateTarget$.MODULE$.ST_AREA());
        processServer.calculatorProcess(layerName, calculatorParams, resultLayer, taskId, jobId);
        return new ComputeLayerInfo(resultLayer, areaName);
    }

    /**
     * Reuses the layer's oid field when its description names exactly one. When none is named, or
     * several are listed with commas, a long-typed oid field with a UUID name is generated in a
     * new layer and delete is set, which tells assignStage to leave that field out of the result.
     */
    public CreateOidLayerInfo createOid(String layerName, String taskId, String jobId) {
        //创建唯一标识
        Map<String, String> descMap = client.getSparkRpcClientApi()
                .descData(AtlasTagUtils.getAtlasRpcDataTag(layerName), taskId, jobId)
                .getDataDescMap();
        boolean delete = false;
        String oidFields = "";
        String resultLayer = layerName;
        if (descMap.containsKey(VectorDataManager.DataDesc$.MODULE$.OID_FIELDS())) {
            oidFields = descMap.get(VectorDataManager.DataDesc$.MODULE$.OID_FIELDS());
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
            createOidParams.put(AtlasProcessCreateOidParams.FIELD_NAME(), oidFields);
            createOidParams.put(AtlasProcessCreateOidParams.LONG_FIELD(), "true");
            client.getSparkRpcClientApi().unitaryProcess(AtlasTagUtils.getAtlasRpcDataTag(layerName),
                    CreateOidProcess$.MODULE$.NAME(), createOidParams, AtlasTagUtils.getAtlasRpcDataTag(resultLayer),
                    taskId, UUIDUtils.getUUID());
        }

        return new CreateOidLayerInfo(delete, oidFields, resultLayer);
    }

    /**
     * Always runs the CRS process into a new temporary layer, even when the target CRS equals the
     * layer's own.
     */
    public String transFormCrs(String layerName, String crsString, String taskId, String jobId) {
        //图层的空间参考
        String resultLayer = AtlasDataName.TEMP_LAYER_PREFIX() + "_" + UUIDUtils.getUUID();
        Map<String, String> transformCRS = new HashMap<>();
        transformCRS.put(AtlasProcessTransformCrsParams.TARGET_CRS(), crsString);
        processServer.unitaryProcess(layerName, TransformCrsProcess$.MODULE$.NAME(), transformCRS, resultLayer, taskId, jobId);
        return resultLayer;
    }

    /**
     * Logs a field-index map only when it holds entries, so the empty maps from getRenameMap
     * produce no log line.
     */
    public void logInfo(Map<Integer, String> fieldMap) {
        if (fieldMap != null && !fieldMap.isEmpty()) {
            log.info("原始字段在结果字段中的映射为:" + toJSON(fieldMap));
        }
    }

}
