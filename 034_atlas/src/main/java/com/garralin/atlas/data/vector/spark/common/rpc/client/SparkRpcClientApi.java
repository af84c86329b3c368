/*
 * Wraps gRPC calls to a Spark-side vector data server so each remote operation looks like a plain
 * synchronous Java method. One plaintext channel, built on a caller-supplied executor, backs six
 * stubs: a blocking and an async stub for each of the data-manager, vector-process and
 * base-operation services. Most methods send a protobuf request on an async stub and park the
 * calling thread on a CountDownLatch until the server ends the call. They then hand any error to
 * GrpcExceptionUtil and unpack the last response message. startMonitorTask instead uses a blocking
 * stub, and stop shuts down the shared channel, after which gRPC rejects new calls on every stub.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.client;

import com.garralin.atlas.data.vector.spark.common.rpc.AtlasBaseOpGrpc;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkRpcClientApi {

    /**
     * Caps inbound metadata (headers and trailers) at 1024 * 1024 * 10 = 10,485,760 bytes instead
     * of gRPC's default of 8 KiB, so the server can return metadata up to that size without the
     * call failing. Only the target-string and address/port constructors apply this limit; a
     * builder passed straight to the third constructor keeps its own setting.
     */
    public static final int MAX_INBOUND_METADATA_SIZE = 1024 * 1024 * 10;

    private static final Logger logger = LoggerFactory.getLogger(SparkRpcClientApi.class);

    /**
     * One channel shared by all six stubs. It is created once in the constructor and stays open
     * until stop, so each instance holds a live connection for its whole life.
     */
    private final ManagedChannel channel;

    private final SparkDataManagerGrpc.SparkDataManagerBlockingStub blockDataStub;

    private final SparkDataManagerGrpc.SparkDataManagerStub dataStub;

    private final SparkVectorProcessGrpc.SparkVectorProcessBlockingStub blockProcessStub;

    private final SparkVectorProcessGrpc.SparkVectorProcessStub processStub;

    private final AtlasBaseOpGrpc.AtlasBaseOpBlockingStub blockAtlasBaseOpStub;

    private final AtlasBaseOpGrpc.AtlasBaseOpStub atlasBaseOpStub;

    public SparkRpcClientApi(String target, ExecutorService rpcClientPool) {
        this(ManagedChannelBuilder.forTarget(target).maxInboundMetadataSize(MAX_INBOUND_METADATA_SIZE), rpcClientPool);
    }

    /**
     * Connects to a fixed host and port without name-resolver URIs; otherwise it delegates exactly
     * like the target-string constructor.
     */
    public SparkRpcClientApi(String address, int port, ExecutorService rpcClientPool) {
        this(ManagedChannelBuilder.forAddress(address, port).maxInboundMetadataSize(MAX_INBOUND_METADATA_SIZE), rpcClientPool);
    }

    /**
     * Whatever builder is passed in, this constructor overrides its executor and forces plaintext,
     * so the server must accept non-TLS connections. Callbacks of the async stubs run on
     * rpcClientPool while the calling thread waits on a latch, so the pool needs a free thread for
     * responses to be delivered.
     */
    public SparkRpcClientApi(ManagedChannelBuilder<?> channelBuilder, ExecutorService rpcClientPool) {
        // Logged once per instance, when the channel and stubs are created.
        logger.info("启动客户端");
        //使用传入线程池构建Channel，默认Channel适用阻塞式调用，
        channel = channelBuilder.executor(rpcClientPool).usePlaintext().build();
        //客户端主处理的阻塞式调用client
        blockDataStub = SparkDataManagerGrpc.newBlockingStub(channel);
        //客户端主处理的非阻塞式调用client
        dataStub = SparkDataManagerGrpc.newStub(channel);
        //客户端数据处理的阻塞式调用client
        blockProcessStub = SparkVectorProcessGrpc.newBlockingStub(channel);
        //客户端数据处理的非阻塞式调用client
        processStub = SparkVectorProcessGrpc.newStub(channel);

        //客户端基础操作（监控任务状态）的阻塞式调用
        blockAtlasBaseOpStub = AtlasBaseOpGrpc.newBlockingStub(channel);
        //客户端基础操作的非阻塞式调用
        atlasBaseOpStub = AtlasBaseOpGrpc.newStub(channel);
    }
    /*-------------------------------服务端数据处理相关rpc调用的下列封装------------------------------------------------*/
    // 非阻塞式调用，通过实现StreamObserver获取异步线程响应结果，因此调用完成后，要通过countDownLatch等待响应结果，然后获取
    /**
     * 加载矢量数据
     *
     * @param atlasRpcDataTag 数据
     * @param dataStoreFormat 存储格式
     * @param loadParams      加载参数
     * @param taskId
     * @param jobId
     * @return
     */
    public String loadVectorData(AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> loadParams,
                                 String taskId, String jobId) {
        // The anonymous StreamObserver below can only capture effectively final locals, so
        // one-element arrays act as mutable slots that the callback thread writes and this thread
        // reads. The latch's countDown/await pair gives the happens-before edge that makes those
        // writes visible after await returns.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
        // Count of one because gRPC ends a call with exactly one of onError or onCompleted; either
        // of them releases the waiting caller.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        StreamObserver<RpcRespondMessage> streamObserver = new StreamObserver<RpcRespondMessage>() {
            @Override
            public void onNext(RpcRespondMessage value) {
                // Runs on an rpcClientPool thread. If the server streams more than one message,
                // each overwrites the previous one, so only the last response is returned.
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                // The error is stored before countDown so it is already visible when the caller
                // wakes and checks throwables[0].
                throwables[0] = t;
                countDownLatch.countDown();
            }

            @Override
            public void onCompleted() {
                // Normal termination. The response, if any, was already stored by onNext because
                // gRPC delivers every onNext before onCompleted.
                countDownLatch.countDown();
            }
        };
        // Protobuf builder setters reject null, so a null tag, format, taskId or jobId, or a null
        // loadParams map, throws NullPointerException here before anything is sent. The async call
        // itself returns immediately and the response arrives on the observer.
        dataStub.loadVectorData(RpcLoadDataParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setDataStoreFormat(dataStoreFormat)
                        .putAllLoadParams(loadParams)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            // Waits with no timeout, so a server that never ends the call blocks this thread
            // indefinitely. An interrupt is wrapped in an unchecked RuntimeException because the
            // method declares no checked exceptions.
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        // The error is examined before the result because a failed call may never have delivered
        // an onNext message, leaving result[0] unset.
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The string field of the last RpcRespondMessage received is the method's whole result.
        return result[0].getResponse();
    }

    /**
     * 保存矢量数据
     *
     * @param atlasRpcDataTag
     * @param dataStoreFormat
     * @param saveParams
     * @param taskId
     * @param jobId
     * @return
     */
    public String saveVectorData(AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> saveParams,
                                 String taskId, String jobId) {
        // Same latch-and-observer flow as loadVectorData; only the request type and the remote
        // method differ.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // The save request carries saveParams under its own map field, not the load one. The same
        // non-null rules apply to every argument, including the map.
        dataStub.saveVectorData(RpcSaveDataParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setDataStoreFormat(dataStoreFormat)
                        .putAllSaveParams(saveParams)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * 加载图形数据
     *
     * @param atlasRpcDataTag
     * @param dataStoreFormat
     * @param loadParams
     * @param taskId
     * @param jobId
     * @return
     */
    public String loadGraphData(AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> loadParams,
                                String taskId, String jobId) {
        // Mirrors loadVectorData step for step. Graph and vector loads differ only in which remote
        // method receives the request.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // Reuses RpcLoadDataParams, the same request message as the vector load, so the fields set
        // here match loadVectorData one for one.
        dataStub.loadGraphData(RpcLoadDataParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setDataStoreFormat(dataStoreFormat)
                        .putAllLoadParams(loadParams)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * 保存图形数据
     *
     * @param atlasRpcDataTag
     * @param dataStoreFormat
     * @param saveParams
     * @param taskId
     * @param jobId
     * @return
     */
    public String saveGraphData(AtlasRpcDataTag atlasRpcDataTag, String dataStoreFormat, Map<String, String> saveParams,
                                String taskId, String jobId) {
        // Mirrors saveVectorData, but the request goes to the graph save method on the
        // data-manager service.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // Reuses RpcSaveDataParams; taskId and jobId are passed through unchanged so the server
        // can associate the save with the caller's task.
        dataStub.saveGraphData(RpcSaveDataParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setDataStoreFormat(dataStoreFormat)
                        .putAllSaveParams(saveParams)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        return result[0].getResponse();
    }

    /**
     * 显示服务端数据
     *
     * @return
     */
    public List<AtlasRpcDataTag> showData() {
        // Same wait-then-check flow. The result slot here holds the RpcShowDataRespond listing
        // every data tag the server reports.
        RpcShowDataRespond[] result = new RpcShowDataRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // The call takes no arguments, so the request is an empty protobuf message; the
        // data-manager async stub carries it.
        dataStub.showData(Empty.newBuilder().build(), streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Generated protobuf list getters return an unmodifiable view, so callers that need to add
        // or remove tags must copy the list first. An empty list means the server reported no
        // data.
        return result[0].getDataTagsList();
    }

    /**
     * 删除数据
     *
     * @param atlasRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public String deleteData(AtlasRpcDataTag atlasRpcDataTag, String taskId, String jobId) {
        // Same latch flow as the other data-manager calls. The response type for deletion exposes
        // a message field rather than a response field.
        RpcDeleteRespond[] result = new RpcDeleteRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // The tag to delete goes in the deleteDataTag field, named differently from the dataTag
        // used by load, desc and exist requests.
        dataStub.deleteData(RpcDeleteDataParams.newBuilder()
                        .setDeleteDataTag(atlasRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the message text of the last RpcDeleteRespond; callers receive a string, not the
        // whole protobuf.
        return result[0].getMessage();
    }

    /**
     * 获取服务端数据描述
     *
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public RpcDescDataRespond descData(AtlasRpcDataTag resultRpcDataTag, String taskId, String jobId) {
        // Same latch flow. Unlike the load and save methods, it hands the whole response message
        // back to the caller.
        RpcDescDataRespond[] result = new RpcDescDataRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // The request names the data to describe plus the task and job identifiers; all three must
        // be non-null for the builder.
        dataStub.descData(RpcDescDataParams.newBuilder()
                        .setDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The full RpcDescDataRespond is returned so callers can read whatever description fields
        // the server filled in.
        return result[0];
    }

    /**
     * 判断数据存在性
     *
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public RpcExistDataRespond existData(AtlasRpcDataTag resultRpcDataTag, String taskId, String jobId) {
        // Same wait-then-check flow as descData, applied to the existence query.
        RpcExistDataRespond[] result = new RpcExistDataRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // Builds the existence request with the same three fields as descData. Only the message
        // type and remote method differ.
        dataStub.existData(RpcExistDataParams.newBuilder()
                        .setDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the whole RpcExistDataRespond; reading the actual existence answer from it is
        // left to the caller.
        return result[0];
    }

    /**
     * 持久化数据
     *
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public RpcPersistRespond persistData(AtlasRpcDataTag resultRpcDataTag, String taskId, String jobId) {
        // Same latch flow. persistData and unPersistData form a pair that send the same three
        // inputs to opposite remote methods.
        RpcPersistRespond[] result = new RpcPersistRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // The tag travels in the persistDataTag field specific to this request type.
        dataStub.persistData(RpcPersistDataParams.newBuilder()
                        .setPersistDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the complete RpcPersistRespond from the last onNext.
        return result[0];
    }

    /**
     * 解持久化
     *
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public RpcUnPersistRespond unPersistData(AtlasRpcDataTag resultRpcDataTag, String taskId, String jobId) {
        // Counterpart of persistData with an identical wait-and-rethrow sequence.
        RpcUnPersistRespond[] result = new RpcUnPersistRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // Note the lower-case p in setUnpersistDataTag: the generated field name differs from the
        // method name unPersistData.
        dataStub.unPersistData(RpcUnPersistDataParams.newBuilder()
                        .setUnpersistDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the complete RpcUnPersistRespond, as persistData does for its own response.
        return result[0];
    }

    /**
     * 重命名数据
     *
     * @param rawRpcDataTag
     * @param newRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public RpcRenameDataRespond renameData(AtlasRpcDataTag rawRpcDataTag,
                                           AtlasRpcDataTag newRpcDataTag,
                                           String taskId,
                                           String jobId) {
        // Same latch flow. The rename request is the only data-manager request here that carries
        // two tags.
        RpcRenameDataRespond[] result = new RpcRenameDataRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // Argument order matters: rawRpcDataTag fills the rawDataTag field and newRpcDataTag fills
        // newDataTag, so swapping them reverses the rename.
        dataStub.renameData(RpcRenameDataParams.newBuilder()
                        .setRawDataTag(rawRpcDataTag)
                        .setNewDataTag(newRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the whole RpcRenameDataRespond received last.
        return result[0];
    }

    /**
     * 无输入数据处理
     *
     * @param processName
     * @param processParams
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public String nilProcess(String processName,
                             Map<String, String> processParams,
                             AtlasRpcDataTag resultRpcDataTag,
                             String taskId,
                             String jobId) {
        // From here on the requests go to the vector-process service through processStub, but each
        // method keeps the same observer, latch and error check as the data-manager calls.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // A nil process has no input data tag. The server is given only the process name, its
        // parameters and the tag under which to store the result.
        processStub.nilProcess(RpcNilProcessParams.newBuilder()
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the response string of the last RpcRespondMessage, the same shape that load and
        // save return.
        return result[0].getResponse();
    }

    /**
     * 一元处理（一个输入）
     *
     * @param atlasRpcDataTag
     * @param processName
     * @param processParams
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public String unitaryProcess(AtlasRpcDataTag atlasRpcDataTag,
                                 String processName,
                                 Map<String, String> processParams,
                                 AtlasRpcDataTag resultRpcDataTag,
                                 String taskId,
                                 String jobId) {
        // Same processing flow as nilProcess, with one input data tag added.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // atlasRpcDataTag names the single input and resultRpcDataTag the output. Both are
        // required, since the builder rejects nulls.
        processStub.unitaryProcess(RpcUnitaryProcessParams.newBuilder()
                        .setDataTag(atlasRpcDataTag)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // The response string is the only part of the reply passed back.
        return result[0].getResponse();
    }

    /**
     * 二元处理（两个输入数据）
     *
     * @param baseDatTag
     * @param otherDatTag
     * @param processName
     * @param processParams
     * @param resultDatTag
     * @param taskId
     * @param jobId
     * @return
     */
    public String binaryProcess(AtlasRpcDataTag baseDatTag,
                                AtlasRpcDataTag otherDatTag,
                                String processName,
                                Map<String, String> processParams,
                                AtlasRpcDataTag resultDatTag,
                                String taskId, String jobId) {
        // Same processing flow, with two inputs instead of one.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // baseDatTag and otherDatTag fill distinct fields, so their order is preserved for the
        // server; swapping the arguments swaps the roles of the two inputs.
        processStub.binaryProcess(RpcBinaryProcessParams.newBuilder()
                        .setBaseDataTag(baseDatTag)
                        .setOtherDataTag(otherDatTag)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultDatTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the response string from the last reply message.
        return result[0].getResponse();
    }

    /**
     * 多数据处理
     *
     * @param atlasRpcDataTags
     * @param processName
     * @param processParams
     * @param resultRpcDataTag
     * @param taskId
     * @param jobId
     * @return
     */
    public String listProcess(List<AtlasRpcDataTag> atlasRpcDataTags,
                              String processName,
                              Map<String, String> processParams,
                              AtlasRpcDataTag resultRpcDataTag,
                              String taskId, String jobId) {
        // Same processing flow, generalised to any number of input tags.
        RpcRespondMessage[] result = new RpcRespondMessage[1];
        Throwable[] throwables = new Throwable[1];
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
        // addAllDataTags appends the tags in list order, so the server sees them in the caller's
        // order. A null element or a null list throws NullPointerException in the builder; an
        // empty list is accepted on this side.
        processStub.listProcess(RpcListProcessParams.newBuilder()
                        .addAllDataTags(atlasRpcDataTags)
                        .setProcess(processName)
                        .putAllProcessParams(processParams)
                        .setResultDataTag(resultRpcDataTag)
                        .setTaskId(taskId)
                        .setJobId(jobId)
                        .build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the response string of the last reply message.
        return result[0].getResponse();
    }
    /*-------------------------------服务端数据处理相关rpc调用的下列封装------------------------------------------------*/

    /*-------------------------------服务端数据基础性操作相关rpc调用的下列封装------------------------------------------------*/
    //阻塞式调用，直接获取RPCResponse，无需用countDownLatch等待异步线程响应结果
    public void startMonitorTask(Map<String, String> envParams) {
        // Blocking call on the base-operation service. It returns the response directly, so no
        // latch is needed; a failure surfaces as gRPC's StatusRuntimeException rather than passing
        // through GrpcExceptionUtil.
        RpcAtlasBaseOpRespons rpcAtlasBaseOpRespons = blockAtlasBaseOpStub
                .startMonitorTask(EnvInfo.newBuilder().putAllEnvParams(envParams).build());
        // The server's reply is only logged at info level; callers get nothing back and learn of
        // failure only through an exception.
        logger.info(rpcAtlasBaseOpRespons.getResponse());
    }

    /**
     * 取消任务
     *
     * @param taskId
     * @return
     */
    public String cancelTask(String taskId) {
        // Same latch-and-observer flow as the data calls, applied to task cancellation.
        RpcTaskRespond[] result = new RpcTaskRespond[1];
        Throwable[] throwables = new Throwable[1];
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
        // Cancellation goes through processStub on the vector-process service rather than the
        // base-operation stubs, with only the task id in the request.
        processStub.cancelTask(RpcTaskId.newBuilder().setTaskId(taskId).build(),
                streamObserver);
        try {
            countDownLatch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        if (throwables[0] != null) {
            GrpcExceptionUtil.throwException(throwables[0]);
        }
        // Returns the respond string of the last RpcTaskRespond; the field is named respond, not
        // response.
        return result[0].getRespond();
    }
    /*-------------------------------服务端数据基础性操作相关rpc调用的下列封装------------------------------------------------*/

    public void stop() throws InterruptedException {
        // channel is final and set in the constructor, so this test only guards against a failed
        // construction path.
        if (channel != null) {
            // shutdown stops new calls and lets started ones finish; awaitTermination then waits
            // up to three seconds, so stop can return while calls are still running. An interrupt
            // during that wait propagates as InterruptedException.
            channel.shutdown().awaitTermination(3, TimeUnit.SECONDS);
        }
    }
}
