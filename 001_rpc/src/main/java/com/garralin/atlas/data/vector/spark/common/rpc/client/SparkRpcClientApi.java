/*
 * Client for a remote Spark service, reached over one plaintext gRPC channel through three
 * services: data management, vector processing and job bookkeeping. Most calls go through the
 * asynchronous stubs, and each method waits on a per-call CountDownLatch, so callers get a
 * blocking method that returns one field of the reply. The job calls (startMonitorTask, startJob,
 * finishJob, getJobReponse) use the blocking stub instead. loadData and saveData pick the vector
 * or graph call from a kind string, and stop shuts the shared channel down.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.client;

import com.garralin.atlas.common.error.NotSupportException;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasBaseOpGrpc;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasJobInfo;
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
import com.garralin.atlas.data.vector.spark.common.rpc.server.GrpcExceptionUtil;
import com.google.protobuf.Empty;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each RPC method keeps its result, error and latch in locals, so concurrent calls on one instance
 * share only the channel and the stubs.
 */
public class SparkRpcClientApi {
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the most header or trailer metadata the channel accepts
     * on a reply; only the target and address constructors apply it.
     */
    public static final int MAX_INBOUND_METADATA_SIZE = 1024 * 1024 * 10; // 10M
    private static final Logger logger = LoggerFactory.getLogger(SparkRpcClientApi.class);

    /**
     * Owned by this object: every stub is built on it and stop() shuts it down.
     */
    private final ManagedChannel channel;
    /**
     * Blocking and asynchronous stubs for the same service wrap the same channel, so creating both
     * costs no extra connection.
     */
    private final SparkDataManagerGrpc.SparkDataManagerBlockingStub blockDataStub;
    private final SparkDataManagerGrpc.SparkDataManagerStub dataStub;

    private final SparkVectorProcessGrpc.SparkVectorProcessBlockingStub blockProcessStub;
    private final SparkVectorProcessGrpc.SparkVectorProcessStub processStub;

    private final AtlasBaseOpGrpc.AtlasBaseOpBlockingStub blockAtlasBaseOpStub;
    private final AtlasBaseOpGrpc.AtlasBaseOpStub atlasBaseOpStub;

    public SparkRpcClientApi(String target, ExecutorService rpcClientPool) {
        this(ManagedChannelBuilder
                .forTarget(target)
                .maxInboundMetadataSize(MAX_INBOUND_METADATA_SIZE), rpcClientPool);
    }
    /**
     * Same as the target constructor, but the endpoint is given as a separate host and port, e.g.
     * ("localhost", 9090).
     */
    public SparkRpcClientApi(String address, int port, ExecutorService rpcClientPool) {
        this(ManagedChannelBuilder
                .forAddress(address, port)
                .maxInboundMetadataSize(MAX_INBOUND_METADATA_SIZE), rpcClientPool);
    }

    /**
     * The caller's builder keeps any settings it already has, and the metadata limit is added only
     * by the other two constructors; the pool stays owned by the caller and is never shut down
     * here.
     */
    public SparkRpcClientApi(ManagedChannelBuilder<?> channelBuilder, ExecutorService rpcClientPool) {
        logger.info("启动客户端");
        // Setting the executor makes gRPC run the StreamObserver callbacks below on rpcClientPool
        // rather than on its default pool; usePlaintext means the channel opens without TLS.
        channel = channelBuilder
                .executor(rpcClientPool)
                .usePlaintext()
                .build();
        // Stubs are cheap wrappers, so all six are made once here and reused by every call.
        blockDataStub = SparkDataManagerGrpc.newBlockingStub(channel);
        dataStub = SparkDataManagerGrpc.newStub(channel);

        blockProcessStub = SparkVectorProcessGrpc.newBlockingStub(channel);
        processStub = SparkVectorProcessGrpc.newStub(channel);

        blockAtlasBaseOpStub = AtlasBaseOpGrpc.newBlockingStub(channel);
        atlasBaseOpStub = AtlasBaseOpGrpc.newStub(channel);
    }

    /**
     * Sends an RpcLoadDataParams request through the asynchronous data stub, then blocks the
     * calling thread until the server completes or fails the call, and returns the response string
     * of the reply message.
     */
    public String loadVectorData(AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> loadParams, String taskId, String jobId){
        // One-element arrays let the anonymous observer write values back, because it can only
        // capture effectively final locals.
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The observer runs on the channel's executor thread; it stores the reply and releases the
        // latch when the call ends either way.
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                // If the server sent several messages, each overwrites the last, so only the final
                // one is returned.
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                // The latch must also be released on error, otherwise await() below would block
                // forever on a failed call.
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // Protobuf builder setters throw NullPointerException on null, so the tag, format, task
        // id, job id and every map key and value must be non-null before anything is sent.
        dataStub.loadVectorData(RpcLoadDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setDataStoreFormat(dataStoreFormat)
                .putAllLoadParams(loadParams)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver
        );
        try {
            // No timeout is given, so this waits as long as the server takes; the latch's
            // countDown/await pairing also makes the writes to result[0] and throwables[0] visible
            // to this thread.
            countDownLatch.await();
        } catch (InterruptedException ex) {
            // An interrupt while waiting is rethrown unchecked, wrapping the InterruptedException;
            // the call itself keeps running on the channel.
            throw new RuntimeException(ex);
        }
        // The error is checked before the result, because on the error path onNext may never have
        // run and result[0] would still be null.
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Reading the response assumes the server sent at least one message before completing
        // normally.
        return result[0].getResponse();
    }

    /**
     * Same latch pattern as loadVectorData, but sends RpcSaveDataParams, whose map field is filled
     * from saveParams, to the saveVectorData RPC.
     */
    public String saveVectorData(
            AtlasRpcDataTag atlasRpcDataTag,
            String dataStoreFormat,
            Map<String, String> saveParams, String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The save request carries the same tag, format, task id and job id fields as the load
        // request, so the same non-null rules apply.
        dataStub.saveVectorData(RpcSaveDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setDataStoreFormat(dataStoreFormat)
                .putAllSaveParams(saveParams)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Graph counterpart of loadVectorData: the identical RpcLoadDataParams request goes to the
     * loadGraphData RPC and the response string is returned.
     */
    public String loadGraphData(
            AtlasRpcDataTag atlasRpcDataTag,
            String dataStoreFormat,
            Map<String, String> loadParams, String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // Only the RPC method differs from the vector load; how the server reads the format and
        // parameters is up to that RPC.
        dataStub.loadGraphData(RpcLoadDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setDataStoreFormat(dataStoreFormat)
                .putAllLoadParams(loadParams)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Graph counterpart of saveVectorData, with the same request shape and the same
     * wait-then-check order.
     */
    public String saveGraphData(
            AtlasRpcDataTag atlasRpcDataTag,
            String dataStoreFormat,
            Map<String, String> saveParams, String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };

        // The request is built exactly as in saveVectorData and only routed to saveGraphData.
        dataStub.saveGraphData(RpcSaveDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setDataStoreFormat(dataStoreFormat)
                .putAllSaveParams(saveParams)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Asks the data service for the data tags it currently holds and returns them as a list in the
     * order the server sent them.
     */
    public List<AtlasRpcDataTag> showData(){
        final RpcShowDataRespond[] result = new RpcShowDataRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcShowDataRespond> streamObserver = new StreamObserver<RpcShowDataRespond>() {
            @Override
            public void onNext(RpcShowDataRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The request is an empty protobuf message, since the RPC takes no arguments.
        dataStub.showData(Empty.newBuilder().build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The list comes from the reply message, so an empty list means the server reported no
        // data, not an error.
        return result[0].getDataTagsList();
    }

    /**
     * Asks the server to delete the data named by the tag and returns the message text of the
     * reply.
     */
    public String deleteData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId){
        final RpcDeleteRespond[] result = new RpcDeleteRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcDeleteRespond> streamObserver = new StreamObserver<RpcDeleteRespond>() {
            @Override
            public void onNext(RpcDeleteRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // Unlike the load and save requests, the tag goes into the field named deleteDataTag.
        dataStub.deleteData(RpcDeleteDataParams.newBuilder()
                .setDeleteDataTag(atlasRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The string comes from the message field of RpcDeleteRespond rather than a response
        // field.
        return result[0].getMessage();
    }

    /**
     * Describes one data item; the whole RpcDescDataRespond is returned so the caller can read any
     * of its fields.
     */
    public RpcDescDataRespond descData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId){
        final RpcDescDataRespond[] result = new RpcDescDataRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcDescDataRespond> streamObserver = new StreamObserver<RpcDescDataRespond>() {
            @Override
            public void onNext(RpcDescDataRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The tag goes into the dataTag field, together with the task and job ids.
        dataStub.descData(RpcDescDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0];
    }

    /**
     * Asks whether the tagged data exists and returns the full RpcExistDataRespond unchanged.
     */
    public RpcExistDataRespond existData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId){
        final RpcExistDataRespond[] result = new RpcExistDataRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcExistDataRespond> streamObserver = new StreamObserver<RpcExistDataRespond>() {
            @Override
            public void onNext(RpcExistDataRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // Same request shape as descData, sent to the existData RPC.
        dataStub.existData(RpcExistDataParams.newBuilder()
                .setDataTag(atlasRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0];
    }

    /**
     * Asks the server to persist the tagged data and returns the full reply.
     */
    public RpcPersistRespond persistData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId){
        final RpcPersistRespond[] result = new RpcPersistRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcPersistRespond> streamObserver = new StreamObserver<RpcPersistRespond>() {
            @Override
            public void onNext(RpcPersistRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // This request names its tag field persistDataTag.
        dataStub.persistData(RpcPersistDataParams.newBuilder()
                .setPersistDataTag(atlasRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0];
    }

    /**
     * Reverse of persistData, sending the tag in the unpersistDataTag field and returning the full
     * reply.
     */
    public RpcUnPersistRespond unPersistData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId){
        final RpcUnPersistRespond[] result = new RpcUnPersistRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcUnPersistRespond> streamObserver = new StreamObserver<RpcUnPersistRespond>() {
            @Override
            public void onNext(RpcUnPersistRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        dataStub.unPersistData(RpcUnPersistDataParams.newBuilder()
                .setUnpersistDataTag(atlasRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0];
    }

    /**
     * Renames stored data by sending both the current tag and the new tag, and returns the whole
     * reply.
     */
    public RpcRenameDataRespond renameData(AtlasRpcDataTag rawRpcDataTag, AtlasRpcDataTag newRpcDataTag, String taskId, String jobId){
        final RpcRenameDataRespond[] result = new RpcRenameDataRespond[1];
        final Throwable[] throwables = new Throwable[1];

        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRenameDataRespond> streamObserver = new StreamObserver<RpcRenameDataRespond>() {
            @Override
            public void onNext(RpcRenameDataRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // rawDataTag carries the existing name and newDataTag the name to give it; swapping the
        // two arguments swaps their roles on the server.
        dataStub.renameData(RpcRenameDataParams.newBuilder()
                .setRawDataTag(rawRpcDataTag)
                .setNewDataTag(newRpcDataTag)
                .setTaskId(taskId)
                .setJobId(jobId)
                .build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0];
    }

    /**
     * Runs a named process that takes no input data tag, only a result tag, through the vector
     * process service, and returns the response string.
     */
    public String nilProcess(
            String processName,
            Map<String, String> processParams,
            AtlasRpcDataTag resultRpcDataTag,
            String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The processing calls use processStub, so they run on the vector process service rather
        // than the data service.
        processStub.nilProcess(
                RpcNilProcessParams.newBuilder()
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Runs a named process on one input tag, writing to resultRpcDataTag, and returns the response
     * string.
     */
    public String unitaryProcess(
            AtlasRpcDataTag atlasRpcDataTag,
            String processName,
            Map<String, String> processParams,
            AtlasRpcDataTag resultRpcDataTag,
            String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // Input and result tags are separate fields, so the caller chooses whether the result gets
        // its own name.
        processStub.unitaryProcess(
                RpcUnitaryProcessParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Runs a named process on two input tags, base and other, plus a result tag, and returns the
     * response string.
     */
    public String binaryProcess(
            AtlasRpcDataTag baseDatTag,
            AtlasRpcDataTag otherDatTag,
            String processName,
            Map<String, String> processParams,
            AtlasRpcDataTag resultDatTag,
            String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The base tag and the other tag go into separate fields, so the order of the two
        // arguments decides which is which.
        processStub.binaryProcess(
                RpcBinaryProcessParams.newBuilder()
                        .setBaseDataTag(baseDatTag)
                        .setOtherDataTag(otherDatTag)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultDatTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Runs a named process on a list of input tags and returns the response string.
     */
    public String listProcess(
            List<AtlasRpcDataTag> atlasRpcDataTags,
            String processName,
            Map<String, String> processParams,
            AtlasRpcDataTag resultRpcDataTag,
            String taskId, String jobId){
        final RpcRespondMessage[] result = new RpcRespondMessage[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // addAllDataTags copies the list in iteration order; an empty list is sent as an empty
        // repeated field, and a null element is rejected by the builder.
        processStub.listProcess(
                RpcListProcessParams.newBuilder()
                        .addAllDataTags(atlasRpcDataTags)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver
        );
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * Uses the blocking stub, so this returns only after the server answers; a failed call
     * surfaces as gRPC's StatusRuntimeException rather than through GrpcExceptionUtil.
     */
    public void startMonitorTask(Map<String, String> envParams){
        // The environment map is copied into EnvInfo's envParams map field; the reply text is only
        // logged and not returned.
        RpcAtlasBaseOpRespons rpcAtlasBaseOpRespons = blockAtlasBaseOpStub.startMonitorTask(EnvInfo.newBuilder().putAllEnvParams(envParams).build());
        logger.info(rpcAtlasBaseOpRespons.getResponse());
    }

    /**
     * Asks the vector process service to cancel a task by its id alone, with no job id, and
     * returns the reply text.
     */
    public String cancelTask(String taskId){
        final RpcTaskRespond[] result = new RpcTaskRespond[1];
        final Throwable[] throwables = new Throwable[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcTaskRespond> streamObserver = new StreamObserver<RpcTaskRespond>() {
            @Override
            public void onNext(RpcTaskRespond value) {
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                countDownLatch.countDown();
            }
        };
        // The request carries only the task id, so it names a task, not a single job within it.
        processStub.cancelTask(RpcTaskId.newBuilder().setTaskId(taskId).build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if(throwables[0]!=null){
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The text is read from the field named respond in RpcTaskRespond.
        return result[0].getRespond();
    }

    /**
     * Blocking call that sends the task id, job id and a message text, and returns the server's
     * response string.
     */
    public String startJob(String taskId, String jobId, String responseInfo) {
        return blockAtlasBaseOpStub.startJob(AtlasJobInfo.newBuilder().setTaskId(taskId).setJobId(jobId).setMessage(responseInfo).build()).getResponse();
    }

    public void finishJob(String taskId, String jobId, String responseInfo){
        // Same AtlasJobInfo request as startJob, but the reply is discarded, so the only feedback
        // is an exception on failure.
        blockAtlasBaseOpStub.finishJob(AtlasJobInfo.newBuilder().setTaskId(taskId).setJobId(jobId).setMessage(responseInfo).build());
    }

    public String getJobReponse(String taskId, String jobId){
        // Sends only the task and job ids, with no message, and returns the response the server
        // holds for that job.
        return blockAtlasBaseOpStub.getResponse(AtlasJobInfo.newBuilder().setTaskId(taskId).setJobId(jobId).build()).getResponse();
    }

    /**
     * Loads data of the given kind: a data type ("vector", "graph") or the IO process name of a
     * format ("vector-io", "graph-io"). Raster data has no RPC.
     */
    public String loadData(String dataKind, AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> loadParams, String taskId, String jobId){
        // Prefix matching ignores case, so "graph", "Graph-io" and "GRAPH_x" all reach
        // loadGraphData; no string can start with both prefixes, so checking graph first decides
        // nothing.
        if (StringUtils.startsWithIgnoreCase(dataKind, "graph")) {
            return loadGraphData(atlasRpcDataTag, dataStoreFormat, loadParams, taskId, jobId);
        }
        // For example "vector-io" or "VECTOR" both go to loadVectorData.
        if (StringUtils.startsWithIgnoreCase(dataKind, "vector")) {
            return loadVectorData(atlasRpcDataTag, dataStoreFormat, loadParams, taskId, jobId);
        }
        // Any other kind, including null or an empty string (startsWithIgnoreCase returns false
        // for both), ends here with NotSupportException.
        throw new NotSupportException("不支持载入的数据类型:" + dataKind, Thread.currentThread(), 3);
    }

    /**
     * Saves data of the given kind, read as in loadData.
     */
    public String saveData(String dataKind, AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> saveParams, String taskId, String jobId){
        // Dispatch works as in loadData: a case-insensitive "graph" prefix goes to saveGraphData,
        // a "vector" prefix to saveVectorData.
        if (StringUtils.startsWithIgnoreCase(dataKind, "graph")) {
            return saveGraphData(atlasRpcDataTag, dataStoreFormat, saveParams, taskId, jobId);
        }
        if (StringUtils.startsWithIgnoreCase(dataKind, "vector")) {
            return saveVectorData(atlasRpcDataTag, dataStoreFormat, saveParams, taskId, jobId);
        }
        // Unknown, null or empty kinds raise NotSupportException naming the kind.
        throw new NotSupportException("不支持保存的数据类型:" + dataKind, Thread.currentThread(), 3);
    }

    /**
     * Stores the cancelled response of the job; the server's finishJob overwrites what startJob
     * stored.
     */
    public void cancelJob(String taskId, String jobId, String responseInfo){
        // A job cancel is sent to the server as an ordinary finishJob call, carrying the given
        // message.
        finishJob(taskId, jobId, responseInfo);
    }

    public void stop() throws InterruptedException {
        // The channel is final and set by every constructor, so this check passes once
        // construction has finished.
        if(channel != null){
            // shutdown stops new calls while letting running ones finish, and awaitTermination
            // waits at most 3 seconds for that; its boolean result is ignored, and the caller's
            // executor pool is left running.
            channel.shutdown().awaitTermination(3, TimeUnit.SECONDS);
        }
    }
}
