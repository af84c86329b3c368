/*
 * Exposes Spark-backed data management, processing and job tracking as gRPC services, delegating
 * the work to DataManager, VectorSparkDataApi, GraphSparkDataApi, SparkProcessSimpleApi,
 * TaskManager and JobManager. A typical handler reads the protobuf request, records its task id
 * with initService, and converts RPC names and label maps into AtlasDataName values and Scala
 * option maps through the shared static helpers at the bottom. A name with a blank namespace is
 * treated as task-scoped: the task id is added as a label under DataManager.IDENTITY_SUFFIX, and a
 * missing task id is rejected. Load, save, persist and processing calls are bracketed by
 * TaskManager.start and then success or failed, using the job id that start returns. Handlers
 * answer through onNext followed by onCompleted, or through onError with the wrapped exception,
 * and they log failures. Names are lowercased on the way in and again on the way out.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.server;

import com.garralin.atlas.common.error.NotFoundException;
import com.garralin.atlas.common.error.NullException;
import com.garralin.atlas.common.utils.InheritableThreadLocalUtils;
import com.garralin.atlas.data.common.data.AtlasDataName;
import com.garralin.atlas.data.graph.spark.common.api.GraphSparkDataApi;
import com.garralin.atlas.data.vector.spark.common.api.VectorSparkDataApi;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasBaseOpGrpc;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasJobInfo;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;
import com.garralin.atlas.data.vector.spark.common.rpc.EnvInfo;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcAtlasBaseOpRespons;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams;
import com.garralin.atlas.data.vector.spark.common.rpc.SparkDataManagerGrpc;
import com.garralin.atlas.data.vector.spark.common.rpc.SparkVectorProcessGrpc;
import com.garralin.atlas.data.vector.spark.common.rpc.task.JobManager;
import com.garralin.atlas.data.vector.spark.common.rpc.task.TaskManager;
import com.garralin.atlas.dataset.common.manager.AtlasDataTag;
import com.garralin.atlas.dataset.common.manager.DataManager;
import com.garralin.atlas.dataset.common.manager.DataManager$;
import com.garralin.atlas.process.spark.common.api.SparkProcessSimpleApi;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;
import scala.Some;
import scala.collection.Iterator;
import scala.collection.JavaConverters;
import scala.collection.Map$;
import scala.collection.mutable.Builder;

/**
 * Holds the three gRPC service implementations as static nested classes, along with the static
 * helpers they share; apart from the logger it keeps no state.
 */
public class SparkRpcServices {
    private static final Logger logger = LoggerFactory.getLogger(SparkRpcServices.class);

    /**
     * Turns a request's label map into the Option form the backend APIs take, adding the task id
     * only when the namespace is blank. Example: namespace "", taskId "t1", labels {k=v} gives
     * Some(Map(k -> v, IDENTITY_SUFFIX -> t1)). Namespace "ns" with the same labels passes {k=v}
     * through unchanged. With namespace "ns" and no labels the result is None, because
     * getOptionMap maps an empty map to None.
     */
    public static <T> Option<scala.collection.immutable.Map<String, String>> addTaskIdLabel(AtlasRpcDataName rpcDataName, String taskId, Map<String, String> rpcDataLabelMap, StreamObserver<T> streamObserver) {
        Map<String, String> resultDataLabelMap = rpcDataLabelMap;
        if (StringUtils.isBlank(rpcDataName.getNameSpace())) {
            if (StringUtils.isBlank(taskId)) {
                // The error is sent to the client first and then thrown. Every caller invokes this
                // method before its try block, so the throw leaves the handler before
                // TaskManager.start has run.
                NullException nullException = new NullException("必须设置taskId用于删除临时数据!", Thread.currentThread(), 3);
                streamObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                throw nullException;
            }
            // The label map is copied because map getters on protobuf messages return read-only
            // maps, and the put below would fail on the original.
            resultDataLabelMap = new HashMap<>(rpcDataLabelMap);
            resultDataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
        }
        return getOptionMap(resultDataLabelMap);
    }

    /**
     * Stores the task id under the ATLAS_TASK_ID key. Handlers that carry a task id call this
     * before building names or labels; showData and startMonitorTask do not call it.
     */
    public static void initService(String taskId) {
        InheritableThreadLocalUtils.setLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID(), taskId);
    }

    /**
     * Manages registered data: it loads and saves vector and graph data, and lists, persists,
     * unpersists, describes, checks, renames and deletes entries. Only the load, save, persist and
     * unpersist calls do TaskManager bookkeeping.
     */
    public static class SparkDataManagerService extends SparkDataManagerGrpc.SparkDataManagerImplBase {

        /**
         * The constructor is package-private, so only code in this package can create the service.
         */
        SparkDataManagerService() {

        }

        /**
         * Loads vector data into the registry under the converted name and labels, using the given
         * store format and load parameters. The name and label conversion runs before
         * TaskManager.start. Only the backend call and the reply sit inside the try, so a failure
         * there reaches both TaskManager.failed and the client.
         */
        @Override
        public void loadVectorData(RpcLoadDataParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName rpcDataName = request.getDataTag().getDataName();
            Map<String, String> rpcDataLabelMap = request.getDataTag().getDataLabelMap();
            String rpcDataStoreFormat = request.getDataStoreFormat();
            Map<String, String> rpcLoadParamsMap = request.getLoadParamsMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            // This runs before any conversion or backend call in this handler.
            initService(taskId);

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);
            Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = addTaskIdLabel(rpcDataName, taskId, rpcDataLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> loadParamsMap = getScalaMap(rpcLoadParamsMap);

            Thread currentThread = Thread.currentThread();
            // The id returned by start, not the request's jobId, is the one passed to success and
            // failed below.
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                VectorSparkDataApi.loadVectorData(atlasDataName, dataLabelOpt, rpcDataStoreFormat, loadParamsMap);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("完成数据载入:" + rpcDataName).build();
                // Success is recorded before the reply is sent. If onNext or onCompleted throws
                // afterwards, the catch also calls failed for the same job.
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }

        }


        /**
         * The output counterpart of loadVectorData. The label map, task id included for a blank
         * namespace, selects the registered data that VectorSparkDataApi.saveVectorData writes out
         * with the given format and save parameters.
         */
        @Override
        public void saveVectorData(RpcSaveDataParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName rpcDataName = request.getDataTag().getDataName();
            Map<String, String> rpcMatchDataLabelMap = request.getDataTag().getDataLabelMap();
            String rpcDataStoreFormat = request.getDataStoreFormat();
            Map<String, String> rpcSaveParamsMap = request.getSaveParamsMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);
            Option<scala.collection.immutable.Map<String, String>> matchDataLabelOpt = addTaskIdLabel(rpcDataName, taskId, rpcMatchDataLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> saveParamsMap = getScalaMap(rpcSaveParamsMap);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                VectorSparkDataApi.saveVectorData(atlasDataName, matchDataLabelOpt, rpcDataStoreFormat, saveParamsMap);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("完成数据输出:" + rpcDataName).build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }


        /**
         * Follows the same flow as loadVectorData, but the load is delegated to
         * GraphSparkDataApi.loadGraphData.
         */
        @Override
        public void loadGraphData(RpcLoadDataParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName rpcDataName = request.getDataTag().getDataName();
            Map<String, String> rpcDataLabelMap = request.getDataTag().getDataLabelMap();
            String rpcDataStoreFormat = request.getDataStoreFormat();
            Map<String, String> rpcLoadParamsMap = request.getLoadParamsMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);
            Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = addTaskIdLabel(rpcDataName, taskId, rpcDataLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> loadParamsMap = getScalaMap(rpcLoadParamsMap);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                GraphSparkDataApi.loadGraphData(atlasDataName, dataLabelOpt, rpcDataStoreFormat, loadParamsMap);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("完成数据载入:" + rpcDataName).build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }

        }

        /**
         * Follows the same flow as saveVectorData, but the write is delegated to
         * GraphSparkDataApi.saveGraphData; success is again recorded before the reply.
         */
        @Override
        public void saveGraphData(RpcSaveDataParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName rpcDataName = request.getDataTag().getDataName();
            Map<String, String> rpcMatchDataLabelMap = request.getDataTag().getDataLabelMap();
            String rpcDataStoreFormat = request.getDataStoreFormat();
            Map<String, String> rpcSaveParamsMap = request.getSaveParamsMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);
            Option<scala.collection.immutable.Map<String, String>> matchDataLabelOpt = addTaskIdLabel(rpcDataName, taskId, rpcMatchDataLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> saveParamsMap = getScalaMap(rpcSaveParamsMap);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                GraphSparkDataApi.saveGraphData(atlasDataName, matchDataLabelOpt, rpcDataStoreFormat, saveParamsMap);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("完成数据输出:" + rpcDataName).build();

                TaskManager.success(nJobId, taskId, currentThread);
                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }


        /**
         * Lists every tag currently held in DataManager's data set, converting each one to its RPC
         * form with lowercased names and, where present, its labels. It takes no task id and does
         * no TaskManager bookkeeping. An empty registry yields a response with no tags.
         */
        @Override
        public void showData(Empty request, StreamObserver<RpcShowDataRespond> responseObserver) {
            try {
                List<AtlasRpcDataTag> rpcDataTags = DataManager.dataManager().dataSet().keySet().stream()
                        .map(dataTag -> getAtlasRpcDataTag(dataTag))
                        .collect(Collectors.toList());

                RpcShowDataRespond dmRespond = RpcShowDataRespond.newBuilder().addAllDataTags(rpcDataTags).build();
                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Persists one registered item. The item is looked up by name and labels with the data
         * type label forced, first as vector and then as table. Unlike the load handlers, this
         * method reports a missing task id itself and returns instead of throwing. The labels are
         * copied into a HashMap because this method adds keys to them.
         */
        @Override
        public void persistData(RpcPersistDataParams request, StreamObserver<RpcPersistRespond> responseObserver) {
            AtlasRpcDataTag rpcDataTag = request.getPersistDataTag();
            AtlasRpcDataName rpcDataName = rpcDataTag.getDataName();
            Map<String, String> dataLabelMap = new HashMap<>(rpcDataTag.getDataLabelMap());
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            // A blank namespace marks task-scoped data, so the task id label has to be present for
            // the lookup to find it.
            if (StringUtils.isBlank(rpcDataName.getNameSpace())) {
                if (StringUtils.isNotBlank(taskId)) {
                    dataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                } else {
                    NullException nullException = new NullException("必须设置taskId用于删除临时数据!", Thread.currentThread(), 3);
                    responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                    logger.error(ExceptionUtils.getStackTrace(nullException));
                    return;
                }
            }

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);

            // look the data up as vector data first, then fall back to table data
            AtlasDataTag dataTag = null;
            // This overwrites any data type the client sent, so the first lookup is always for
            // vector data.
            dataLabelMap.put(DataManager$.MODULE$.DATA_TYPE(), DataManager.DataType$.MODULE$.VECTOR());

            Option<scala.collection.immutable.Map<String, String>> vectorDataLabelOpt = getOptionMap(dataLabelMap);
            // This first lookup runs before TaskManager.start and outside the try, so an exception
            // from it propagates out of the handler instead of reaching the catch below.
            dataTag = DataManager.getDataTag(atlasDataName, vectorDataLabelOpt);


            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                if (dataTag == null) {
                    // The same map is reused with the type switched to table; every other label,
                    // including the task id, is kept. The vector option built earlier is
                    // unaffected, because getOptionMap copied the entries.
                    dataLabelMap.put(DataManager$.MODULE$.DATA_TYPE(), DataManager.DataType$.MODULE$.TABLE());
                    Option<scala.collection.immutable.Map<String, String>> tableDataLabelOpt = getOptionMap(dataLabelMap);
                    dataTag = DataManager.getDataTag(atlasDataName, tableDataLabelOpt);
                }

                // Neither type matched. The exception is thrown inside the try, so the task is
                // marked failed and the client receives the NotFoundException.
                if (dataTag == null) {
                    throw new NotFoundException("未找到数据标签对应的数据!", Thread.currentThread(), 3);
                }

                // The name and labels come from the stored tag that was found, not from the
                // request.
                DataManager$.MODULE$.persistData(dataTag.atlasDataName(), dataTag.labelOptions());
                RpcPersistRespond persistRespond = RpcPersistRespond.newBuilder().setMessage("完成数据持久化!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(persistRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }

        }

        /**
         * Uses the same lookup order as persistData: vector first, then table. When neither type
         * matches, nothing is unpersisted, and unlike persistData no NotFoundException is raised.
         */
        @Override
        public void unPersistData(RpcUnPersistDataParams request, StreamObserver<RpcUnPersistRespond> responseObserver) {
            AtlasRpcDataTag rpcDataTag = request.getUnpersistDataTag();
            AtlasRpcDataName rpcDataName = rpcDataTag.getDataName();
            Map<String, String> dataLabelMap = new HashMap<>(rpcDataTag.getDataLabelMap());
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            if (StringUtils.isBlank(rpcDataName.getNameSpace())) {
                if (StringUtils.isNotBlank(taskId)) {
                    dataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                } else {
                    NullException nullException = new NullException("必须设置taskId用于删除临时数据!", Thread.currentThread(), 3);
                    responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                    logger.error(ExceptionUtils.getStackTrace(nullException));
                    return;
                }
            }

            AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);

            AtlasDataTag dataTag = null;
            // This overwrites any client-given data type, as in persistData; the lookup on the
            // next lines also runs before the try.
            dataLabelMap.put(DataManager$.MODULE$.DATA_TYPE(), DataManager.DataType$.MODULE$.VECTOR());

            Option<scala.collection.immutable.Map<String, String>> vectorDataLabelOpt = getOptionMap(dataLabelMap);
            dataTag = DataManager.getDataTag(atlasDataName, vectorDataLabelOpt);


            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                if (dataTag != null) {
                    DataManager$.MODULE$.unPersistData(dataTag.atlasDataName(), dataTag.labelOptions());
                } else {
                    dataLabelMap.put(DataManager$.MODULE$.DATA_TYPE(), DataManager.DataType$.MODULE$.TABLE());
                    Option<scala.collection.immutable.Map<String, String>> tableDataLabelOpt = getOptionMap(dataLabelMap);
                    dataTag = DataManager.getDataTag(atlasDataName, tableDataLabelOpt);
                    if (dataTag != null) {
                        DataManager$.MODULE$.unPersistData(dataTag.atlasDataName(), dataTag.labelOptions());
                    }
                }
                // Reached whether or not a tag matched, so a call for an unknown tag still reports
                // success to TaskManager and the client.
                RpcUnPersistRespond unPersistRespond = RpcUnPersistRespond.newBuilder().setMessage("完成数据非持久化!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(unPersistRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }

        }

        /**
         * Returns the stored information for one tag as a string map. Unlike persistData, it
         * builds the AtlasDataTag directly from the request name and labels, plus the task id, and
         * adds no data type label. Everything sits in one try, so failures reach the client
         * through onError, and no TaskManager bookkeeping is done.
         */
        @Override
        public void descData(RpcDescDataParams request, StreamObserver<RpcDescDataRespond> responseObserver) {
            try {
                AtlasRpcDataTag rpcDataTag = request.getDataTag();
                AtlasRpcDataName rpcDataName = rpcDataTag.getDataName();
                Map<String, String> dataLabelMap = new HashMap<>(rpcDataTag.getDataLabelMap());
                String taskId = request.getTaskId();
                String jobId = request.getJobId();
                initService(taskId);

                if (StringUtils.isBlank(rpcDataName.getNameSpace())) {
                    if (StringUtils.isNotBlank(taskId)) {
                        dataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                    } else {
                        NullException nullException = new NullException("必须设置taskId用于删除临时数据!", Thread.currentThread(), 3);
                        responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                        logger.error(ExceptionUtils.getStackTrace(nullException));
                        return;
                    }
                }

                AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);

                Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = getOptionMap(dataLabelMap);
                AtlasDataTag atlasDataTag = new AtlasDataTag(atlasDataName, dataLabelOpt);
                scala.collection.immutable.Map<String, String> descMap = DataManager$.MODULE$.getAllDataInfo(atlasDataTag);
                Map<String, String> descResultMap = new HashMap<>();
                // Copies the Scala map into a Java map, keeping only keys whose lookup yields a
                // defined, non-null value, because protobuf map fields reject null values.
                Iterator<String> descKeyIterator = descMap.keysIterator().toIterator();
                while (descKeyIterator.hasNext()) {
                    String descKey = descKeyIterator.next();
                    if (descMap.get(descKey).isDefined() && descMap.get(descKey).get() != null) {
                        descResultMap.put(descKey, descMap.get(descKey).get());
                    }
                }

                RpcDescDataRespond descRespond = RpcDescDataRespond
                        .newBuilder()
                        .putAllDataDesc(descResultMap)
                        .build();
                responseObserver.onNext(descRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }

        }

        /**
         * Answers whether a registered tag matches the request. It first tries the labels as sent,
         * plus the task id for a blank namespace, and falls back to typed lookups only when that
         * fails.
         */
        @Override
        public void existData(RpcExistDataParams request, StreamObserver<RpcExistDataRespond> responseObserver) {
            try {
                AtlasRpcDataTag rpcDataTag = request.getDataTag();
                AtlasRpcDataName rpcDataName = rpcDataTag.getDataName();
                Map<String, String> dataLabelMap = new HashMap<>(rpcDataTag.getDataLabelMap());
                String taskId = request.getTaskId();
                String jobId = request.getJobId();
                initService(taskId);

                if (StringUtils.isBlank(rpcDataName.getNameSpace())) {
                    if (StringUtils.isNotBlank(taskId)) {
                        dataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                    } else {
                        NullException nullException = new NullException("必须设置taskId用于查询临时数据!", Thread.currentThread(), 3);
                        responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                        logger.error(ExceptionUtils.getStackTrace(nullException));
                        return;
                    }
                }

                AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);

                Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = getOptionMap(dataLabelMap);
                AtlasDataTag atlasDataTag = DataManager.getDataTag(atlasDataName, dataLabelOpt);
                // A name held as vector and as table data matches twice without its type: look
                // for either, vector first, as persistData does.
                for (String dataType : Arrays.asList(DataManager.DataType$.MODULE$.VECTOR(), DataManager.DataType$.MODULE$.TABLE())) {
                    // The check uses the request's original labels rather than dataLabelMap, which
                    // this loop fills with a type. A client-given type therefore disables the
                    // fallback. Example: labels {k=v} with no exact match are tried as {k=v,
                    // type=VECTOR} and then, if still null, as {k=v, type=TABLE}; a non-null
                    // result skips the remaining iteration.
                    if (atlasDataTag == null && !rpcDataTag.getDataLabelMap().containsKey(DataManager$.MODULE$.DATA_TYPE())) {
                        dataLabelMap.put(DataManager$.MODULE$.DATA_TYPE(), dataType);
                        atlasDataTag = DataManager.getDataTag(atlasDataName, getOptionMap(dataLabelMap));
                    }
                }

                RpcExistDataRespond.Builder builder = RpcExistDataRespond.newBuilder();
                // Only the presence of a tag is reported. A lookup that throws goes to onError
                // instead of answering false.
                builder.setExist(atlasDataTag != null);
                RpcExistDataRespond existDataRespond = builder.build();

                responseObserver.onNext(existDataRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Renames a registered item. The old and new names each get the task id label when their
         * namespace is blank, and either blank namespace without a task id ends the call with an
         * error. DataManager.rename receives the old name, the old labels and the new name.
         */
        @Override
        public void renameData(RpcRenameDataParams request, StreamObserver<RpcRenameDataRespond> responseObserver) {
            try {
                AtlasRpcDataTag rawDataTag = request.getRawDataTag();
                AtlasRpcDataTag newDataTag = request.getNewDataTag();
                AtlasRpcDataName rawDataName = rawDataTag.getDataName();
                Map<String, String> rawDataLabelMap = new HashMap<>(rawDataTag.getDataLabelMap());
                AtlasRpcDataName newDataName = newDataTag.getDataName();
                Map<String, String> newDataLabelMap = new HashMap<>(newDataTag.getDataLabelMap());
                String taskId = request.getTaskId();
                String jobId = request.getJobId();
                initService(taskId);

                if (StringUtils.isBlank(rawDataName.getNameSpace())) {
                    if (StringUtils.isNotBlank(taskId)) {
                        rawDataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                    } else {
                        NullException nullException = new NullException("必须设置taskId用于查询临时数据!", Thread.currentThread(), 3);
                        responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                        logger.error(ExceptionUtils.getStackTrace(nullException));
                        return;
                    }
                }

                // The new name is checked separately from the old one. A rename from a shared
                // namespace into a task-scoped one therefore still requires a task id.
                if (StringUtils.isBlank(newDataName.getNameSpace())) {
                    if (StringUtils.isNotBlank(taskId)) {
                        newDataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                    } else {
                        NullException nullException = new NullException("必须设置taskId用于查询临时数据!", Thread.currentThread(), 3);
                        responseObserver.onError(GrpcExceptionUtil.wrapException(nullException));
                        logger.error(ExceptionUtils.getStackTrace(nullException));
                        return;
                    }
                }

                AtlasDataName atlasRawDataName = getAtlasDataName(rawDataName);

                Option<scala.collection.immutable.Map<String, String>> atlasRawLabelOpt = getOptionMap(rawDataLabelMap);
                AtlasDataName atlasNewDataName = getAtlasDataName(newDataName);
                Option<scala.collection.immutable.Map<String, String>> atlasNewLabelOpt = getOptionMap(newDataLabelMap);

                DataManager$.MODULE$.rename(atlasRawDataName, atlasRawLabelOpt, atlasNewDataName);

                RpcRenameDataRespond respond = RpcRenameDataRespond.newBuilder()
                        .setMessage("完成数据重命名 " + atlasRawDataName + " -> " + atlasNewDataName).build();
                responseObserver.onNext(respond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Unregisters data, either by labels alone or by name and labels. There is no namespace
         * check and no task id check here, unlike the other registry handlers.
         */
        @Override
        public void deleteData(RpcDeleteDataParams request, StreamObserver<RpcDeleteRespond> responseObserver) {
            try {
                AtlasRpcDataTag rpcDataTag = request.getDeleteDataTag();
                AtlasRpcDataName rpcDataName = rpcDataTag.getDataName();
                Map<String, String> dataLabelMap = new HashMap<>(rpcDataTag.getDataLabelMap());
                String taskId = request.getTaskId();
                String jobId = request.getJobId();
                initService(taskId);

                // The key is added even when taskId is blank, so the map is never empty and
                // getOptionMap always returns Some here.
                dataLabelMap.put(DataManager.IDENTITY_SUFFIX(), taskId);
                Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = getOptionMap(dataLabelMap);

                // Example: name ("", "") with taskId t1 unregisters every entry matching
                // {IDENTITY_SUFFIX=t1, ...}. Name ("NS", "X") is lowercased and unregisters ns/x
                // with those labels.
                if (StringUtils.isBlank(rpcDataName.getNameSpace()) && StringUtils.isBlank(rpcDataName.getLocalName())) {
                    DataManager$.MODULE$.unregister(dataLabelOpt);
                } else {
                    AtlasDataName atlasDataName = getAtlasDataName(rpcDataName);
                    DataManager$.MODULE$.unregister(atlasDataName, dataLabelOpt);
                }


                RpcDeleteRespond.Builder builder = RpcDeleteRespond.newBuilder();
                builder.setMessage("删除数据完成!");
                RpcDeleteRespond deleteDataRespond = builder.build();

                responseObserver.onNext(deleteDataRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }
    }

    /**
     * Runs named processing steps through SparkProcessSimpleApi with no input, one input, two
     * inputs or a list of inputs, each writing one result; it also cancels tasks. Input and result
     * labels go through addTaskIdLabel, so a blank namespace without a task id throws before
     * TaskManager.start.
     */
    public static class SparkVectorProcessService extends SparkVectorProcessGrpc.SparkVectorProcessImplBase {
        /**
         * Runs a process that takes no input data and stores its output under the result name and
         * labels.
         */
        @Override
        public void nilProcess(RpcNilProcessParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            String processName = request.getProcess();
            Map<String, String> processParams = request.getProcessParamsMap();
            AtlasRpcDataName resultName = request.getResultDataTag().getDataName();
            Map<String, String> resultLabelMap = request.getResultDataTag().getDataLabelMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName resultDataName = getAtlasDataName(resultName);
            Option<scala.collection.immutable.Map<String, String>> resultLabelOpt = addTaskIdLabel(resultName, taskId, resultLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> processParamsMap = getScalaMap(processParams);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                SparkProcessSimpleApi.nilProcess(processName, processParamsMap, resultDataName, resultLabelOpt);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("处理流程:" + processName + " - 执行成功!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Handles one input tag and one result tag, with the same task id treatment for both. The
         * reply shows the input through the RPC name object's string form, not the lowercased
         * Atlas name.
         */
        @Override
        public void unitaryProcess(RpcUnitaryProcessParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName baseName = request.getDataTag().getDataName();
            Map<String, String> baseLabel = request.getDataTag().getDataLabelMap();
            String processName = request.getProcess();
            Map<String, String> processParams = request.getProcessParamsMap();
            AtlasRpcDataName resultName = request.getResultDataTag().getDataName();
            Map<String, String> resultLabelMap = request.getResultDataTag().getDataLabelMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName baseDataName = getAtlasDataName(baseName);
            Option<scala.collection.immutable.Map<String, String>> baseLabelOpt = addTaskIdLabel(baseName, taskId, baseLabel, responseObserver);
            AtlasDataName resultDataName = getAtlasDataName(resultName);
            Option<scala.collection.immutable.Map<String, String>> resultLabelOpt = addTaskIdLabel(resultName, taskId, resultLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> processParamsMap = getScalaMap(processParams);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                SparkProcessSimpleApi.unitaryProcess(baseDataName, baseLabelOpt, processName, processParamsMap, resultDataName, resultLabelOpt);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("数据 - " + baseName + " - 处理流程:" + processName + " - 执行成功!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Handles a list of input tags plus a result tag, converting the inputs in request order
         * into an AtlasDataTag array for the backend. An empty list yields an empty array.
         */
        @Override
        public void listProcess(RpcListProcessParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            List<AtlasRpcDataTag> atlasRpcDataTags = request.getDataTagsList();
            String processName = request.getProcess();
            Map<String, String> processParams = request.getProcessParamsMap();
            AtlasRpcDataName resultName = request.getResultDataTag().getDataName();
            Map<String, String> resultLabelMap = request.getResultDataTag().getDataLabelMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataTag[] dataTags = new AtlasDataTag[atlasRpcDataTags.size()];
            for (int i = 0; i < dataTags.length; i++) {
                AtlasRpcDataTag atlasRpcDataTag = atlasRpcDataTags.get(i);
                AtlasRpcDataName rpcDataName = atlasRpcDataTag.getDataName();
                Map<String, String> dataLabel = atlasRpcDataTag.getDataLabelMap();
                AtlasDataName dataName = getAtlasDataName(rpcDataName);
                // A blank-namespace input without a task id throws here, inside the loop, after
                // onError has been sent; later inputs are not converted.
                Option<scala.collection.immutable.Map<String, String>> dataLabelOpt = addTaskIdLabel(rpcDataName, taskId, dataLabel, responseObserver);
                dataTags[i] = new AtlasDataTag(dataName, dataLabelOpt);
            }
            AtlasDataName resultDataName = getAtlasDataName(resultName);
            Option<scala.collection.immutable.Map<String, String>> resultLabelOpt = addTaskIdLabel(resultName, taskId, resultLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> processParamsMap = getScalaMap(processParams);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                SparkProcessSimpleApi.listProcess(dataTags, processName, processParamsMap, resultDataName, resultLabelOpt);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder()
                        .setResponse("数据 - " + Arrays.stream(dataTags).map(adt -> {
                            StringBuilder sb = new StringBuilder();
                            if (StringUtils.isNotBlank(adt.atlasDataName().nameSpace())) {
                                sb.append(adt.atlasDataName().nameSpace()).append("_");
                            }
                            return sb.append(adt.atlasDataName().localName());
                        }).collect(Collectors.joining(",")) + " - 处理流程:" + processName + " - 执行成功!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Handles a base input, an other input and a result. Labels are converted in the order
         * base, other, result, so the first blank namespace without a task id stops the rest.
         */
        @Override
        public void binaryProcess(RpcBinaryProcessParams request, StreamObserver<RpcRespondMessage> responseObserver) {
            AtlasRpcDataName baseName = request.getBaseDataTag().getDataName();
            Map<String, String> baseLabel = request.getBaseDataTag().getDataLabelMap();
            AtlasRpcDataName otherName = request.getOtherDataTag().getDataName();
            Map<String, String> otherLabel = request.getOtherDataTag().getDataLabelMap();
            String processName = request.getProcess();
            Map<String, String> processParams = request.getProcessParamsMap();
            AtlasRpcDataName resultName = request.getResultDataTag().getDataName();
            Map<String, String> resultLabelMap = request.getResultDataTag().getDataLabelMap();
            String jobId = request.getJobId();
            String taskId = request.getTaskId();
            initService(taskId);

            AtlasDataName baseDataName = getAtlasDataName(baseName);
            Option<scala.collection.immutable.Map<String, String>> baseLabelOpt = addTaskIdLabel(baseName, taskId, baseLabel, responseObserver);
            AtlasDataName otherDataName = getAtlasDataName(otherName);
            Option<scala.collection.immutable.Map<String, String>> otherLabelOpt = addTaskIdLabel(otherName, taskId, otherLabel, responseObserver);
            AtlasDataName resultDataName = getAtlasDataName(resultName);
            Option<scala.collection.immutable.Map<String, String>> resultLabelOpt = addTaskIdLabel(resultName, taskId, resultLabelMap, responseObserver);
            scala.collection.immutable.Map<String, String> processParamsMap = getScalaMap(processParams);

            Thread currentThread = Thread.currentThread();
            String nJobId = TaskManager.start(jobId, taskId, currentThread);
            try {
                SparkProcessSimpleApi.binaryProcess(baseDataName, baseLabelOpt, otherDataName, otherLabelOpt, processName, processParamsMap, resultDataName, resultLabelOpt);
                RpcRespondMessage dmRespond = RpcRespondMessage.newBuilder().setResponse("数据 - " + baseName + " - 处理流程:" + processName + " - 执行成功!").build();
                TaskManager.success(nJobId, taskId, currentThread);

                responseObserver.onNext(dmRespond);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                TaskManager.failed(nJobId, taskId, currentThread);
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Removes every hyphen from the task id before use, so "ab-cd-1" becomes "abcd1". Both
         * initService and TaskManager.cancelTask receive the stripped form. initService runs
         * before the try.
         */
        @Override
        public void cancelTask(RpcTaskId request, StreamObserver<RpcTaskRespond> responseObserver) {
            String rawTaskId = request.getTaskId();
            String taskId = StringUtils.replace(rawTaskId, "-", "");
            initService(taskId);
            try {
                TaskManager.cancelTask(taskId);
                responseObserver.onNext(RpcTaskRespond.newBuilder().setRespond("移除任务" + taskId + "相关数据!").build());
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }
    }

    /**
     * Handles monitor and job lifecycle calls. In each one, sending the error to the client is
     * itself guarded, so a failure while sending is logged and the original stack trace is still
     * logged afterwards.
     */
    public static class AtlasBaseOpService extends AtlasBaseOpGrpc.AtlasBaseOpImplBase {

        /**
         * Converts the environment parameters with getScalaMap before starting the monitor; an
         * empty parameter map arrives as an empty Scala map.
         */
        @Override
        public void startMonitorTask(EnvInfo envInfo, StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            try {
                TaskManager.startMonitor(getScalaMap(envInfo.getEnvParamsMap()));
                RpcAtlasBaseOpRespons rpcAtlasBaseOpRespons = RpcAtlasBaseOpRespons.newBuilder().setResponse("完成执行启动监控命令!").build();
                responseObserver.onNext(rpcAtlasBaseOpRespons);
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                try {
                    responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                } catch (Throwable throwable1) {
                    logger.error("返回报错信息失败!");
                }
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * JobManager receives the raw task id with its hyphens, while initService gets the
         * stripped one. For example, "a-b" goes to JobManager as "a-b" and to initService as "ab".
         * The string JobManager.startJob returns is sent back as the reply.
         */
        @Override
        public void startJob(AtlasJobInfo atlasJobInfo, StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            try {
                String rawTaskId = atlasJobInfo.getTaskId();
                String taskId = StringUtils.replace(rawTaskId, "-", "");
                initService(taskId);

                String response = JobManager.startJob(rawTaskId, atlasJobInfo.getJobId(), atlasJobInfo.getMessage());
                responseObserver.onNext(RpcAtlasBaseOpRespons.newBuilder().setResponse(response).build());
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                try {
                    responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                } catch (Throwable throwable1) {
                    logger.error("返回报错信息失败!");
                }
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Splits the task id the same way as startJob. The reply is always "ok" once
         * JobManager.finishJob returns without throwing.
         */
        @Override
        public void finishJob(AtlasJobInfo atlasJobInfo, StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            try {
                String rawTaskId = atlasJobInfo.getTaskId();
                String taskId = StringUtils.replace(rawTaskId, "-", "");
                initService(taskId);

                JobManager.finishJob(rawTaskId, atlasJobInfo.getJobId(), atlasJobInfo.getMessage());
                responseObserver.onNext(RpcAtlasBaseOpRespons.newBuilder().setResponse("ok").build());
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                try {
                    responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                } catch (Throwable throwable1) {
                    logger.error("返回报错信息失败!");
                }
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }

        /**
         * Looks up the stored response by job id alone; the task id is used only for initService.
         */
        @Override
        public void getResponse(AtlasJobInfo atlasJobInfo, StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            try {
                String rawTaskId = atlasJobInfo.getTaskId();
                String taskId = StringUtils.replace(rawTaskId, "-", "");
                initService(taskId);

                responseObserver.onNext(RpcAtlasBaseOpRespons.newBuilder().setResponse(JobManager.getJobResponse(atlasJobInfo.getJobId())).build());
                responseObserver.onCompleted();
            } catch (Throwable throwable) {
                try {
                    responseObserver.onError(GrpcExceptionUtil.wrapException(throwable));
                } catch (Throwable throwable1) {
                    logger.error("返回报错信息失败!");
                }
                logger.error(ExceptionUtils.getStackTrace(throwable));
            }
        }
    }

    /**
     * Lowercases both parts of the name. An empty namespace becomes "". A namespace made only of
     * spaces is not empty, so it is kept and lowercased, even though the handlers' isBlank checks
     * treat it as task-scoped. Example: ("NS", "Tbl") becomes ("ns", "tbl").
     */
    private static AtlasDataName getAtlasDataName(AtlasRpcDataName rpcDataName) {
        AtlasDataName atlasDataName;
        if (StringUtils.isEmpty(rpcDataName.getNameSpace())) {
            atlasDataName = new AtlasDataName("", rpcDataName.getLocalName().toLowerCase());
        } else {
            atlasDataName = new AtlasDataName(rpcDataName.getNameSpace().toLowerCase(), rpcDataName.getLocalName().toLowerCase());
        }
        return atlasDataName;
    }

    /**
     * Converts a stored name back for replies. The namespace is set only when it is non-blank,
     * otherwise the protobuf default is left in place; the local name is always lowercased.
     */
    private static AtlasRpcDataName getRpcDataName(AtlasDataName atlasDataName) {
        AtlasRpcDataName.Builder rpcDataNameBuilder = AtlasRpcDataName.newBuilder();
        if (StringUtils.isNotBlank(atlasDataName.nameSpace()))
            rpcDataNameBuilder.setNameSpace(atlasDataName.nameSpace().toLowerCase());
        rpcDataNameBuilder.setLocalName(atlasDataName.localName().toLowerCase());
        return rpcDataNameBuilder.build();
    }

    /**
     * Labels are copied only when labelOptions is defined; a tag with None labels becomes an RPC
     * tag with an empty label map.
     */
    private static AtlasRpcDataTag getAtlasRpcDataTag(AtlasDataTag atlasDataTag) {
        AtlasRpcDataTag.Builder rpcDataTagBuilder = AtlasRpcDataTag.newBuilder();

        AtlasRpcDataName rpcDataName = getRpcDataName(atlasDataTag.atlasDataName());
        rpcDataTagBuilder.setDataName(rpcDataName);

        if (atlasDataTag.labelOptions().isDefined()) {
            Map<String, String> labelMap = JavaConverters.mapAsJavaMap(atlasDataTag.labelOptions().get());
            rpcDataTagBuilder.putAllDataLabel(labelMap);
        }
        return rpcDataTagBuilder.build();
    }

    /**
     * A null or empty map becomes Option.apply(null), which is None, so a missing label map and an
     * empty one both reach the backend as None. Any other map is copied into a new immutable Scala
     * map through Map's builder; for example, {a=1} becomes Some(Map(a -> 1)). The method is
     * public because addTaskIdLabel and the handlers build label options with it.
     */
    public static Option<scala.collection.immutable.Map<String, String>> getOptionMap(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            scala.collection.mutable.Map<String, String> scalaMap = JavaConverters.mapAsScalaMap(map);
            // The builder copies the entries. Later puts into the Java map, such as persistData
            // switching the type label, therefore do not change options already built.
            Object convert = Map$.MODULE$.<String, String>newBuilder().$plus$plus$eq(scalaMap.toSeq());
            Object convertResult = ((Builder) convert).result();
            scala.collection.immutable.Map<String, String> scalaImMap = (scala.collection.immutable.Map<String, String>) convertResult;
            return (Option<scala.collection.immutable.Map<String, String>>) Some.apply(scalaImMap);
        }
        return Option.apply(null);
    }

    /**
     * Works like getOptionMap without the Option wrapper: a null or empty map gives an empty
     * immutable HashMap, so backends always receive a map.
     */
    private static scala.collection.immutable.Map<String, String> getScalaMap(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            scala.collection.mutable.Map<String, String> scalaMap = JavaConverters.mapAsScalaMap(map);
            Object convert = Map$.MODULE$.<String, String>newBuilder().$plus$plus$eq(scalaMap.toSeq());
            Object convertResult = ((Builder) convert).result();
            return (scala.collection.immutable.Map<String, String>) convertResult;
        } else {
            return new scala.collection.immutable.HashMap<>();
        }
    }
}
