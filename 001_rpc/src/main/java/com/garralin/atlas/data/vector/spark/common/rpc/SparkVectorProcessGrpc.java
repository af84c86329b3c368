/*
 * Defines the client and server plumbing for a gRPC service named rpc.SparkVectorProcess, which
 * has five unary calls: NilProcess, UnitaryProcess, BinaryProcess, ListProcess and CancelTask.
 * Each call has a lazily built, cached MethodDescriptor. Client stubs (async, blocking and future)
 * look up these descriptors to open calls on a Channel. On the server side,
 * SparkVectorProcessImplBase is bound into a ServerServiceDefinition. In that definition, each
 * descriptor is paired with a MethodHandlers object whose integer id routes incoming requests back
 * to the matching overridable method. All lazy caches, including the ServiceDescriptor built from
 * the five method descriptors, share one lock on the outer class object.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * <pre>
 * 定义服务
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class SparkVectorProcessGrpc {

  /**
   * The private constructor means the class is never instantiated; all access goes through its
   * static getters and stub factories.
   */
  private SparkVectorProcessGrpc() {}

  /**
   * The full method name is this prefix, a slash, and the method name. For example,
   * generateFullMethodName(SERVICE_NAME, "NilProcess") gives "rpc.SparkVectorProcess/NilProcess".
   * Client and server must agree on this exact string for a call to be routed.
   */
  public static final String SERVICE_NAME = "rpc.SparkVectorProcess";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getNilProcessMethod;

  /**
   * The annotation repeats the method's name, request/response types and UNARY kind as metadata.
   * It must stay consistent with the descriptor that the method body builds.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "NilProcess",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getNilProcessMethod() {
    // The volatile field is copied into a local so the common, already-initialised path reads it
    // only once.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getNilProcessMethod;
    // This is double-checked lazy initialisation. The unlocked read returns quickly once the
    // descriptor exists. Because the field is volatile, a thread that sees a non-null value also
    // sees the fully built descriptor.
    if ((getNilProcessMethod = SparkVectorProcessGrpc.getNilProcessMethod) == null) {
      // The lock is the class object, shared by every descriptor getter and by
      // getServiceDescriptor. Nested calls from getServiceDescriptor re-enter the same monitor
      // rather than deadlocking.
      synchronized (SparkVectorProcessGrpc.class) {
        // The second check is needed because another thread may have built and stored the
        // descriptor while this one waited for the lock. Without it, a second descriptor instance
        // could overwrite the first.
        if ((getNilProcessMethod = SparkVectorProcessGrpc.getNilProcessMethod) == null) {
          // The chained assignment stores the new descriptor in both the shared field and the
          // local that is returned. The marshallers come from the message default instances and
          // convert bytes to and from the request and response types. The schema supplier resolves
          // the protobuf method descriptor by the name "NilProcess" only when asked.
          SparkVectorProcessGrpc.getNilProcessMethod = getNilProcessMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "NilProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorProcessMethodDescriptorSupplier("NilProcess"))
              .build();
        }
      }
    }
    // After the first successful build, every caller receives the same cached descriptor instance.
    return getNilProcessMethod;
  }

  /**
   * This cache holds the UnitaryProcess descriptor. It follows the same lazy, lock-guarded pattern
   * as the NilProcess descriptor, with RpcUnitaryProcessParams as the request type.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getUnitaryProcessMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UnitaryProcess",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getUnitaryProcessMethod() {
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getUnitaryProcessMethod;
    if ((getUnitaryProcessMethod = SparkVectorProcessGrpc.getUnitaryProcessMethod) == null) {
      synchronized (SparkVectorProcessGrpc.class) {
        if ((getUnitaryProcessMethod = SparkVectorProcessGrpc.getUnitaryProcessMethod) == null) {
          // The schema name "UnitaryProcess" must match a method in the proto service, or the
          // supplier's lookup finds nothing.
          SparkVectorProcessGrpc.getUnitaryProcessMethod = getUnitaryProcessMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UnitaryProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorProcessMethodDescriptorSupplier("UnitaryProcess"))
              .build();
        }
      }
    }
    return getUnitaryProcessMethod;
  }

  /**
   * This cache holds the BinaryProcess descriptor, with RpcBinaryProcessParams in and
   * RpcRespondMessage out. It is initialised the same way as the others.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getBinaryProcessMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "BinaryProcess",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getBinaryProcessMethod() {
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getBinaryProcessMethod;
    if ((getBinaryProcessMethod = SparkVectorProcessGrpc.getBinaryProcessMethod) == null) {
      synchronized (SparkVectorProcessGrpc.class) {
        if ((getBinaryProcessMethod = SparkVectorProcessGrpc.getBinaryProcessMethod) == null) {
          // Only the request type and the name "BinaryProcess" differ from the other builders
          // here; the call type, tracing flag and response marshaller are the same.
          SparkVectorProcessGrpc.getBinaryProcessMethod = getBinaryProcessMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "BinaryProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorProcessMethodDescriptorSupplier("BinaryProcess"))
              .build();
        }
      }
    }
    return getBinaryProcessMethod;
  }

  /**
   * This cache holds the ListProcess descriptor, with RpcListProcessParams as request. It is
   * filled on first use under the shared class lock.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getListProcessMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ListProcess",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getListProcessMethod() {
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getListProcessMethod;
    if ((getListProcessMethod = SparkVectorProcessGrpc.getListProcessMethod) == null) {
      synchronized (SparkVectorProcessGrpc.class) {
        if ((getListProcessMethod = SparkVectorProcessGrpc.getListProcessMethod) == null) {
          // The name "ListProcess" is used both for the wire path and for the schema lookup.
          // Renaming one without the other would desynchronise them.
          SparkVectorProcessGrpc.getListProcessMethod = getListProcessMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ListProcess"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorProcessMethodDescriptorSupplier("ListProcess"))
              .build();
        }
      }
    }
    return getListProcessMethod;
  }

  /**
   * CancelTask is the only method with different message types: it takes an RpcTaskId and answers
   * with an RpcTaskRespond instead of RpcRespondMessage.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> getCancelTaskMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "CancelTask",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> getCancelTaskMethod() {
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId, com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> getCancelTaskMethod;
    if ((getCancelTaskMethod = SparkVectorProcessGrpc.getCancelTaskMethod) == null) {
      synchronized (SparkVectorProcessGrpc.class) {
        if ((getCancelTaskMethod = SparkVectorProcessGrpc.getCancelTaskMethod) == null) {
          // The response marshaller here is built from RpcTaskRespond. Server handlers for this
          // call must reply with that type.
          SparkVectorProcessGrpc.getCancelTaskMethod = getCancelTaskMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId, com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "CancelTask"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorProcessMethodDescriptorSupplier("CancelTask"))
              .build();
        }
      }
    }
    return getCancelTaskMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SparkVectorProcessStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub construct the concrete stub class, whose
    // constructor is private to this file.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessStub>() {
        @java.lang.Override
        public SparkVectorProcessStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorProcessStub(channel, callOptions);
        }
      };
    // The stub starts with the channel and default call options. Per-call settings such as
    // deadlines are added later through the stub's with-methods, which go through build.
    return SparkVectorProcessStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static SparkVectorProcessBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The factory builds blocking stubs whose calls wait on the calling thread for the single
    // response.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessBlockingStub>() {
        @java.lang.Override
        public SparkVectorProcessBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorProcessBlockingStub(channel, callOptions);
        }
      };
    // As with the async stub, default call options are used until the caller derives a
    // reconfigured copy.
    return SparkVectorProcessBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SparkVectorProcessFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The factory builds future stubs, which return a ListenableFuture for each unary call instead
    // of taking an observer.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorProcessFutureStub>() {
        @java.lang.Override
        public SparkVectorProcessFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorProcessFutureStub(channel, callOptions);
        }
      };
    // The returned stub is bound to the given channel; it never creates or closes the channel
    // itself.
    return SparkVectorProcessFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * 定义服务
   * </pre>
   */
  public static abstract class SparkVectorProcessImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     *全库操作
     * </pre>
     */
    public void nilProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // Unless a subclass overrides this, the call ends with an UNIMPLEMENTED status sent to the
      // observer. A server that does not override this still answers, but only with that error.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getNilProcessMethod(), responseObserver);
    }

    /**
     * <pre>
     *一元计算的分布式实现
     * </pre>
     */
    public void unitaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The default behaviour rejects UnitaryProcess as unimplemented until a subclass supplies
      // the computation.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnitaryProcessMethod(), responseObserver);
    }

    /**
     * <pre>
     *二元计算的分布式实现
     * </pre>
     */
    public void binaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The default behaviour rejects BinaryProcess as unimplemented. Overrides must complete the
      // observer themselves, with onNext then onCompleted, or with onError.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getBinaryProcessMethod(), responseObserver);
    }

    /**
     * <pre>
     *多元计算的分布式实现
     * </pre>
     */
    public void listProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The default behaviour rejects ListProcess as unimplemented; overriding it is the only way
      // to serve this call.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getListProcessMethod(), responseObserver);
    }

    /**
     * <pre>
     *取消一个任务
     * </pre>
     */
    public void cancelTask(com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> responseObserver) {
      // The default behaviour rejects CancelTask as unimplemented. An override must reply with an
      // RpcTaskRespond, not an RpcRespondMessage.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getCancelTaskMethod(), responseObserver);
    }

    /**
     * The method is final so subclasses change behaviour only by overriding the five call methods,
     * not the routing. Each descriptor is registered with a MethodHandlers holding its id, and
     * that id selects the branch in MethodHandlers.invoke.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The definition is built against getServiceDescriptor(). grpc-java's builder checks the
      // added methods against that descriptor's method list and fails if one side has a method the
      // other lacks.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getNilProcessMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_NIL_PROCESS)))
          .addMethod(
            getUnitaryProcessMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_UNITARY_PROCESS)))
          .addMethod(
            getBinaryProcessMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_BINARY_PROCESS)))
          .addMethod(
            getListProcessMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_LIST_PROCESS)))
          .addMethod(
            getCancelTaskMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond>(
                  this, METHODID_CANCEL_TASK)))
          .build();
    }
  }

  /**
   * <pre>
   * 定义服务
   * </pre>
   */
  public static final class SparkVectorProcessStub extends io.grpc.stub.AbstractAsyncStub<SparkVectorProcessStub> {
    /**
     * The constructor is private; instances come only from the factory in newStub or from build
     * when options change.
     */
    private SparkVectorProcessStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method such as a deadline or interceptor change is
     * applied. It returns a new stub, leaving the original unchanged.
     */
    @java.lang.Override
    protected SparkVectorProcessStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SparkVectorProcessStub(channel, callOptions);
    }

    /**
     * <pre>
     *全库操作
     * </pre>
     */
    public void nilProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // A fresh ClientCall is made per invocation with this stub's options. The single response,
      // or an error, is delivered to responseObserver asynchronously.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getNilProcessMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *一元计算的分布式实现
     * </pre>
     */
    public void unitaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // This works like nilProcess but uses the UnitaryProcess descriptor, so the request is
      // marshalled as RpcUnitaryProcessParams.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnitaryProcessMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *二元计算的分布式实现
     * </pre>
     */
    public void binaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The request is sent under the BinaryProcess path; the outcome arrives only through the
      // observer callbacks.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getBinaryProcessMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *多元计算的分布式实现
     * </pre>
     */
    public void listProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The request is sent under the ListProcess path; this method returns as soon as the call is
      // started.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListProcessMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *取消一个任务
     * </pre>
     */
    public void cancelTask(com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> responseObserver) {
      // Cancellation is itself an ordinary unary RPC. Its RpcTaskRespond reply, or a failure
      // status, reaches the observer.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getCancelTaskMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   * 定义服务
   * </pre>
   */
  public static final class SparkVectorProcessBlockingStub extends io.grpc.stub.AbstractBlockingStub<SparkVectorProcessBlockingStub> {
    /**
     * This constructor is reachable only through the blocking factory or build.
     */
    private SparkVectorProcessBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Copies made by with-methods keep the blocking style because build returns this same class.
     */
    @java.lang.Override
    protected SparkVectorProcessBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SparkVectorProcessBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *全库操作
     * </pre>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage nilProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams request) {
      // This blocks until the server replies. A non-OK status surfaces as a StatusRuntimeException
      // instead of a return value.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getNilProcessMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *一元计算的分布式实现
     * </pre>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage unitaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams request) {
      // This is a blocking UnitaryProcess call; the calling thread waits for the RpcRespondMessage
      // or an exception.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnitaryProcessMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *二元计算的分布式实现
     * </pre>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage binaryProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams request) {
      // This is a blocking BinaryProcess call; a deadline in the call options bounds how long the
      // thread waits.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getBinaryProcessMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *多元计算的分布式实现
     * </pre>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage listProcess(com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams request) {
      // This is a blocking ListProcess call with the same exception behaviour as the other
      // blocking methods.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getListProcessMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *取消一个任务
     * </pre>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond cancelTask(com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId request) {
      // This is a blocking CancelTask call; it returns the server's RpcTaskRespond directly.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getCancelTaskMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   * 定义服务
   * </pre>
   */
  public static final class SparkVectorProcessFutureStub extends io.grpc.stub.AbstractFutureStub<SparkVectorProcessFutureStub> {
    /**
     * This constructor is reachable only through the future factory or build.
     */
    private SparkVectorProcessFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * build keeps the future style for copies made with new call options.
     */
    @java.lang.Override
    protected SparkVectorProcessFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SparkVectorProcessFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     *全库操作
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> nilProcess(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams request) {
      // The call starts immediately. The returned future completes with the response, or fails
      // with the call's status, and cancelling the future cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getNilProcessMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *一元计算的分布式实现
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> unitaryProcess(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams request) {
      // This returns a future for the UnitaryProcess response; callers attach listeners or wait on
      // it.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnitaryProcessMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *二元计算的分布式实现
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> binaryProcess(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams request) {
      // This returns a future for the BinaryProcess response under this stub's call options.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getBinaryProcessMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *多元计算的分布式实现
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> listProcess(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams request) {
      // This returns a future for the ListProcess response.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getListProcessMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *取消一个任务
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond> cancelTask(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId request) {
      // This returns a future for the RpcTaskRespond answer to a cancellation request.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getCancelTaskMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids link bindService to the switch in MethodHandlers.invoke. Each must be unique, and
   * adding a method requires a new id in both places.
   */
  private static final int METHODID_NIL_PROCESS = 0;
  private static final int METHODID_UNITARY_PROCESS = 1;
  private static final int METHODID_BINARY_PROCESS = 2;
  private static final int METHODID_LIST_PROCESS = 3;
  private static final int METHODID_CANCEL_TASK = 4;

  /**
   * One handler class implements all four gRPC handler shapes, but bindService registers it only
   * through asyncUnaryCall, so only the unary invoke is reached.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * This is the service object whose overridden call methods receive dispatched requests.
     */
    private final SparkVectorProcessImplBase serviceImpl;
    /**
     * This fixed id chooses which service method invoke calls. It is set once per registered
     * method.
     */
    private final int methodId;

    MethodHandlers(SparkVectorProcessImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The switch picks the target method by id. The unchecked casts hold because bindService
      // pairs each id with the descriptor whose request and response types match that branch.
      switch (methodId) {
        case METHODID_NIL_PROCESS:
          serviceImpl.nilProcess((com.garralin.atlas.data.vector.spark.common.rpc.RpcNilProcessParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_UNITARY_PROCESS:
          serviceImpl.unitaryProcess((com.garralin.atlas.data.vector.spark.common.rpc.RpcUnitaryProcessParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_BINARY_PROCESS:
          serviceImpl.binaryProcess((com.garralin.atlas.data.vector.spark.common.rpc.RpcBinaryProcessParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_LIST_PROCESS:
          serviceImpl.listProcess((com.garralin.atlas.data.vector.spark.common.rpc.RpcListProcessParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_CANCEL_TASK:
          serviceImpl.cancelTask((com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskId) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcTaskRespond>) responseObserver);
          break;
        default:
          // An id without a branch means bindService and this switch disagree, so this is reported
          // as an AssertionError rather than ignored.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The switch has no cases because the service defines no streaming calls, so any id reaching
      // this overload throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * This shared base gives both suppliers access to the protobuf file descriptor and service
   * descriptor, so reflection-style tooling can reach the proto schema.
   */
  private static abstract class SparkVectorProcessBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    SparkVectorProcessBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The file descriptor comes from SparkVectorRpcProto, the companion class holding the proto
      // schema.
      return com.garralin.atlas.data.vector.spark.common.rpc.SparkVectorRpcProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The lookup uses the unqualified service name "SparkVectorProcess" within that file, unlike
      // SERVICE_NAME, which carries the "rpc." package prefix. It returns null if the name is
      // absent.
      return getFileDescriptor().findServiceByName("SparkVectorProcess");
    }
  }

  /**
   * This subclass adds nothing to its base. It is attached to the whole service descriptor, while
   * the method variant is attached to each method.
   */
  private static final class SparkVectorProcessFileDescriptorSupplier
      extends SparkVectorProcessBaseDescriptorSupplier {
    SparkVectorProcessFileDescriptorSupplier() {}
  }

  /**
   * Each method descriptor gets its own supplier carrying the method name, so the protobuf method
   * descriptor is resolved only on demand.
   */
  private static final class SparkVectorProcessMethodDescriptorSupplier
      extends SparkVectorProcessBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The name here is the short method name, such as "CancelTask", not the full path with the
     * service prefix.
     */
    private final String methodName;

    SparkVectorProcessMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // This resolves the method within the service found by the base class. It yields null if the
      // proto has no method by that name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * This field caches the service descriptor under the same double-checked scheme as the method
   * descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // The volatile field is read once into a local; a non-null result is returned without locking.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SparkVectorProcessGrpc.class) {
        // The field is re-read under the class lock in case another thread finished the build
        // while this one waited.
        result = serviceDescriptor;
        if (result == null) {
          // Building calls all five descriptor getters, which take the same lock again; Java
          // monitors are reentrant, so this cannot block itself. The method list here is what
          // bindService's definition must match.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new SparkVectorProcessFileDescriptorSupplier())
              .addMethod(getNilProcessMethod())
              .addMethod(getUnitaryProcessMethod())
              .addMethod(getBinaryProcessMethod())
              .addMethod(getListProcessMethod())
              .addMethod(getCancelTaskMethod())
              .build();
        }
      }
    }
    // Every caller after the first build gets the same ServiceDescriptor instance.
    return result;
  }
}
