/*
 * Describes and serves one unary RPC, rpc.AtlasBaseOp/startMonitorTask, which takes an EnvInfo and
 * answers with an RpcAtlasBaseOpRespons. Clients get an async, blocking or future stub from a
 * Channel, and each stub opens its call with the shared method descriptor and its own CallOptions.
 * Servers extend AtlasBaseOpImplBase, whose bindService routes incoming calls through
 * MethodHandlers back to the overridden startMonitorTask. The method and service descriptors are
 * built lazily, once, under the class lock and cached in volatile fields, and both refer to the
 * schema held by SparkVectorRpcProto.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

@io.grpc.stub.annotations.GrpcGenerated
public final class AtlasBaseOpGrpc {

  private AtlasBaseOpGrpc() {}

  /**
   * Joined with '/' and the method name, this gives the full name
   * "rpc.AtlasBaseOp/startMonitorTask" that client and server must agree on.
   */
  public static final java.lang.String SERVICE_NAME = "rpc.AtlasBaseOp";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<EnvInfo,
      RpcAtlasBaseOpRespons> getStartMonitorTaskMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "startMonitorTask",
      requestType = EnvInfo.class,
      responseType = RpcAtlasBaseOpRespons.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<EnvInfo,
      RpcAtlasBaseOpRespons> getStartMonitorTaskMethod() {
    // Double-checked locking: the volatile field is read into a local once, and the descriptor is
    // built only if it is still null after taking the class lock, so concurrent first callers
    // share one instance.
    io.grpc.MethodDescriptor<EnvInfo, RpcAtlasBaseOpRespons> getStartMonitorTaskMethod;
    if ((getStartMonitorTaskMethod = AtlasBaseOpGrpc.getStartMonitorTaskMethod) == null) {
      synchronized (AtlasBaseOpGrpc.class) {
        if ((getStartMonitorTaskMethod = AtlasBaseOpGrpc.getStartMonitorTaskMethod) == null) {
          // The marshallers are derived from the default instances, so requests and responses
          // travel as protobuf bytes of exactly these two message types.
          AtlasBaseOpGrpc.getStartMonitorTaskMethod = getStartMonitorTaskMethod =
              io.grpc.MethodDescriptor.<EnvInfo, RpcAtlasBaseOpRespons>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "startMonitorTask"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  EnvInfo.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcAtlasBaseOpRespons.getDefaultInstance()))
              .setSchemaDescriptor(new AtlasBaseOpMethodDescriptorSupplier("startMonitorTask"))
              .build();
        }
      }
    }
    return getStartMonitorTaskMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AtlasBaseOpStub newStub(io.grpc.Channel channel) {
    // The factory only forwards the channel and options to the private constructor;
    // AbstractStub.newStub calls it with default call options.
    io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpStub>() {
        @java.lang.Override
        public AtlasBaseOpStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AtlasBaseOpStub(channel, callOptions);
        }
      };
    return AtlasBaseOpStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static AtlasBaseOpBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpBlockingStub>() {
        @java.lang.Override
        public AtlasBaseOpBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AtlasBaseOpBlockingStub(channel, callOptions);
        }
      };
    return AtlasBaseOpBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AtlasBaseOpFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpFutureStub>() {
        @java.lang.Override
        public AtlasBaseOpFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AtlasBaseOpFutureStub(channel, callOptions);
        }
      };
    return AtlasBaseOpFutureStub.newStub(factory, channel);
  }

  /**
   * Server side: subclass it and override startMonitorTask, then register the result of
   * bindService with a gRPC server.
   */
  public static abstract class AtlasBaseOpImplBase implements io.grpc.BindableService {

    public void startMonitorTask(EnvInfo request,
        io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
      // Without an override, each call is answered with an UNIMPLEMENTED status naming this
      // method.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStartMonitorTaskMethod(), responseObserver);
    }

    /**
     * Final so the wiring cannot drift: the method descriptor is paired with a handler carrying
     * METHODID_START_MONITOR_TASK, which invoke maps back to this instance's startMonitorTask.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getStartMonitorTaskMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                EnvInfo,
                RpcAtlasBaseOpRespons>(
                  this, METHODID_START_MONITOR_TASK)))
          .build();
    }
  }

  public static final class AtlasBaseOpStub extends io.grpc.stub.AbstractAsyncStub<AtlasBaseOpStub> {
    private AtlasBaseOpStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * The with... methods of the base stub call build to make a copy with changed options, so a
     * configured stub never alters the one it came from.
     */
    @java.lang.Override
    protected AtlasBaseOpStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AtlasBaseOpStub(channel, callOptions);
    }

    public void startMonitorTask(EnvInfo request,
        io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
      // Returns at once; the response or the error status arrives later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getStartMonitorTaskMethod(), getCallOptions()), request, responseObserver);
    }
  }

  public static final class AtlasBaseOpBlockingStub extends io.grpc.stub.AbstractBlockingStub<AtlasBaseOpBlockingStub> {
    private AtlasBaseOpBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AtlasBaseOpBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AtlasBaseOpBlockingStub(channel, callOptions);
    }

    public RpcAtlasBaseOpRespons startMonitorTask(EnvInfo request) {
      // Blocks the calling thread until the reply arrives; a failed call surfaces as a
      // StatusRuntimeException, which GrpcExceptionUtil.unwrapException accepts.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getStartMonitorTaskMethod(), getCallOptions(), request);
    }
  }

  public static final class AtlasBaseOpFutureStub extends io.grpc.stub.AbstractFutureStub<AtlasBaseOpFutureStub> {
    private AtlasBaseOpFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AtlasBaseOpFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AtlasBaseOpFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<RpcAtlasBaseOpRespons> startMonitorTask(
        EnvInfo request) {
      // Starts the call and returns a future that completes with the response or fails with the
      // call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getStartMonitorTaskMethod(), getCallOptions()), request);
    }
  }

  /**
   * Must match the id passed in bindService and the case label in invoke; a handler with any other
   * id ends in AssertionError.
   */
  private static final int METHODID_START_MONITOR_TASK = 0;

  /**
   * One handler type serves every call shape, but only the unary invoke has a real case here.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AtlasBaseOpImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(AtlasBaseOpImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_START_MONITOR_TASK:
          serviceImpl.startMonitorTask((EnvInfo) request,
              (io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Lets gRPC reflection and tooling reach the proto schema; the service is looked up by name in
   * the file descriptor each time it is asked for.
   */
  private static abstract class AtlasBaseOpBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    AtlasBaseOpBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return SparkVectorRpcProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("AtlasBaseOp");
    }
  }

  private static final class AtlasBaseOpFileDescriptorSupplier
      extends AtlasBaseOpBaseDescriptorSupplier {
    AtlasBaseOpFileDescriptorSupplier() {}
  }

  private static final class AtlasBaseOpMethodDescriptorSupplier
      extends AtlasBaseOpBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    AtlasBaseOpMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // The method is looked up by name only when requested, after the file descriptor has loaded.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (AtlasBaseOpGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Adding getStartMonitorTaskMethod here takes the class lock a second time, which is
          // allowed because Java monitors are reentrant.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AtlasBaseOpFileDescriptorSupplier())
              .addMethod(getStartMonitorTaskMethod())
              .build();
        }
      }
    }
    return result;
  }
}
