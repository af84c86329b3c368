/*
 * Defines the client and server bindings for the RPC service "rpc.SparkVectorDataManager", which
 * has nine unary operations: load, save, show, describe, exist, rename, delete, persist and
 * unpersist. Each operation has a MethodDescriptor getter that builds the descriptor on first use
 * and caches it in a volatile static field; the descriptor fixes the operation's full name, its
 * unary type and the protobuf marshallers for its request and response. The async, blocking and
 * future client stubs and the server base class all obtain descriptors through these getters, so
 * both ends use the same names and wire formats. On the server, bindService pairs each descriptor
 * with a MethodHandlers object tagged by an integer id, and the handler's switch sends each
 * incoming request to the matching overridable method of SparkVectorDataManagerImplBase.
 * getServiceDescriptor collects all nine descriptors under one service name, with a schema
 * supplier that points at SparkVectorRpcProto's file descriptor.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * <pre>
 *服务
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class SparkVectorDataManagerGrpc {

  /**
   * The class holds only static members and nested types, so the private constructor blocks any
   * instance from being made.
   */
  private SparkVectorDataManagerGrpc() {}

  /**
   * Every full method name is built as this value, a slash and the operation name, for example
   * "rpc.SparkVectorDataManager/LoadVectorData". Client and server must use the same string, so
   * changing it here breaks calls to peers that still use the old name.
   */
  public static final String SERVICE_NAME = "rpc.SparkVectorDataManager";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<RpcLoadVectorDataParams,
      RpcVectorDataManagerRespond> getLoadVectorDataMethod;

  /**
   * The annotation repeats the full name, the request and response classes and the unary type for
   * tools that read annotations; keep these values in step with what the builder below sets.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "LoadVectorData",
      requestType = RpcLoadVectorDataParams.class,
      responseType = RpcVectorDataManagerRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcLoadVectorDataParams,
      RpcVectorDataManagerRespond> getLoadVectorDataMethod() {
    // The volatile field is read once into this local, so the usual path, where the descriptor
    // already exists, needs only one volatile read and no lock.
    io.grpc.MethodDescriptor<RpcLoadVectorDataParams, RpcVectorDataManagerRespond> getLoadVectorDataMethod;
    // This is the first check of double-checked locking. Once the field is set, callers return
    // here without ever taking the class lock.
    if ((getLoadVectorDataMethod = SparkVectorDataManagerGrpc.getLoadVectorDataMethod) == null) {
      // The lock is the class object, the same one that every other descriptor getter and
      // getServiceDescriptor use. Building descriptors is therefore serialized across the whole
      // service.
      synchronized (SparkVectorDataManagerGrpc.class) {
        // The field is checked again under the lock because another thread may have built and
        // published the descriptor between the first check and getting the lock. Without this
        // check two different descriptor objects could be handed out.
        if ((getLoadVectorDataMethod = SparkVectorDataManagerGrpc.getLoadVectorDataMethod) == null) {
          // The descriptor is stored in the volatile field and in the local in one expression. The
          // volatile write publishes the fully built object, so other threads never see it half
          // made. The proto marshallers take each message type's default instance, which they use
          // to parse incoming bytes.
          SparkVectorDataManagerGrpc.getLoadVectorDataMethod = getLoadVectorDataMethod =
              io.grpc.MethodDescriptor.<RpcLoadVectorDataParams, RpcVectorDataManagerRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "LoadVectorData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcLoadVectorDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcVectorDataManagerRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("LoadVectorData"))
              .build();
        }
      }
    }
    // The local is returned instead of reading the field again, which avoids a second volatile
    // read.
    return getLoadVectorDataMethod;
  }

  /**
   * Cache for the SaveVectorData descriptor. It stays null until the getter below runs for the
   * first time.
   */
  private static volatile io.grpc.MethodDescriptor<RpcSaveVectorDataParams,
      RpcVectorDataManagerRespond> getSaveVectorDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveVectorData",
      requestType = RpcSaveVectorDataParams.class,
      responseType = RpcVectorDataManagerRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcSaveVectorDataParams,
      RpcVectorDataManagerRespond> getSaveVectorDataMethod() {
    // SaveVectorData uses the same lazy, double-checked construction as LoadVectorData. Its
    // response type, RpcVectorDataManagerRespond, is also the same as LoadVectorData's.
    io.grpc.MethodDescriptor<RpcSaveVectorDataParams, RpcVectorDataManagerRespond> getSaveVectorDataMethod;
    if ((getSaveVectorDataMethod = SparkVectorDataManagerGrpc.getSaveVectorDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getSaveVectorDataMethod = SparkVectorDataManagerGrpc.getSaveVectorDataMethod) == null) {
          // The full method name comes out as "rpc.SparkVectorDataManager/SaveVectorData". The
          // schema supplier gets the bare name "SaveVectorData" so it can look the method up in
          // the proto service.
          SparkVectorDataManagerGrpc.getSaveVectorDataMethod = getSaveVectorDataMethod =
              io.grpc.MethodDescriptor.<RpcSaveVectorDataParams, RpcVectorDataManagerRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveVectorData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcSaveVectorDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcVectorDataManagerRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("SaveVectorData"))
              .build();
        }
      }
    }
    return getSaveVectorDataMethod;
  }

  /**
   * ShowData takes no arguments, so its request type is protobuf's Empty message.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      RpcShowDataRespond> getShowDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ShowData",
      requestType = com.google.protobuf.Empty.class,
      responseType = RpcShowDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      RpcShowDataRespond> getShowDataMethod() {
    // Same lazy, double-checked construction as the other getters. The request marshaller is built
    // from Empty's default instance.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, RpcShowDataRespond> getShowDataMethod;
    if ((getShowDataMethod = SparkVectorDataManagerGrpc.getShowDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getShowDataMethod = SparkVectorDataManagerGrpc.getShowDataMethod) == null) {
          SparkVectorDataManagerGrpc.getShowDataMethod = getShowDataMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, RpcShowDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ShowData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcShowDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("ShowData"))
              .build();
        }
      }
    }
    return getShowDataMethod;
  }

  /**
   * Cache for the DescData descriptor. Its request and response types are RpcDescDataParams and
   * RpcDescDataRespond.
   */
  private static volatile io.grpc.MethodDescriptor<RpcDescDataParams,
      RpcDescDataRespond> getDescDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DescData",
      requestType = RpcDescDataParams.class,
      responseType = RpcDescDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcDescDataParams,
      RpcDescDataRespond> getDescDataMethod() {
    // Lazy, double-checked construction of the DescData descriptor, guarded by the same class
    // lock.
    io.grpc.MethodDescriptor<RpcDescDataParams, RpcDescDataRespond> getDescDataMethod;
    if ((getDescDataMethod = SparkVectorDataManagerGrpc.getDescDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getDescDataMethod = SparkVectorDataManagerGrpc.getDescDataMethod) == null) {
          SparkVectorDataManagerGrpc.getDescDataMethod = getDescDataMethod =
              io.grpc.MethodDescriptor.<RpcDescDataParams, RpcDescDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DescData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcDescDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcDescDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("DescData"))
              .build();
        }
      }
    }
    return getDescDataMethod;
  }

  /**
   * Cache for the ExistData descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<RpcExistDataParams,
      RpcExistDataRespond> getExistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ExistData",
      requestType = RpcExistDataParams.class,
      responseType = RpcExistDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcExistDataParams,
      RpcExistDataRespond> getExistDataMethod() {
    // Lazy, double-checked construction of the ExistData descriptor. Its response type,
    // RpcExistDataRespond, is used by no other operation.
    io.grpc.MethodDescriptor<RpcExistDataParams, RpcExistDataRespond> getExistDataMethod;
    if ((getExistDataMethod = SparkVectorDataManagerGrpc.getExistDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getExistDataMethod = SparkVectorDataManagerGrpc.getExistDataMethod) == null) {
          SparkVectorDataManagerGrpc.getExistDataMethod = getExistDataMethod =
              io.grpc.MethodDescriptor.<RpcExistDataParams, RpcExistDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ExistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcExistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcExistDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("ExistData"))
              .build();
        }
      }
    }
    return getExistDataMethod;
  }

  /**
   * Cache for the RenameData descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<RpcRenameDataParams,
      RpcRenameDataRespond> getRenameDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RenameData",
      requestType = RpcRenameDataParams.class,
      responseType = RpcRenameDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcRenameDataParams,
      RpcRenameDataRespond> getRenameDataMethod() {
    // Lazy, double-checked construction of the RenameData descriptor, with RpcRenameDataParams and
    // RpcRenameDataRespond marshallers.
    io.grpc.MethodDescriptor<RpcRenameDataParams, RpcRenameDataRespond> getRenameDataMethod;
    if ((getRenameDataMethod = SparkVectorDataManagerGrpc.getRenameDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getRenameDataMethod = SparkVectorDataManagerGrpc.getRenameDataMethod) == null) {
          SparkVectorDataManagerGrpc.getRenameDataMethod = getRenameDataMethod =
              io.grpc.MethodDescriptor.<RpcRenameDataParams, RpcRenameDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RenameData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcRenameDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcRenameDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("RenameData"))
              .build();
        }
      }
    }
    return getRenameDataMethod;
  }

  /**
   * Cache for the DeleteData descriptor. Its response type is RpcDeleteRespond, not a type named
   * after DeleteData.
   */
  private static volatile io.grpc.MethodDescriptor<RpcDeleteDataParams,
      RpcDeleteRespond> getDeleteDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteData",
      requestType = RpcDeleteDataParams.class,
      responseType = RpcDeleteRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcDeleteDataParams,
      RpcDeleteRespond> getDeleteDataMethod() {
    // Lazy, double-checked construction of the DeleteData descriptor.
    io.grpc.MethodDescriptor<RpcDeleteDataParams, RpcDeleteRespond> getDeleteDataMethod;
    if ((getDeleteDataMethod = SparkVectorDataManagerGrpc.getDeleteDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getDeleteDataMethod = SparkVectorDataManagerGrpc.getDeleteDataMethod) == null) {
          SparkVectorDataManagerGrpc.getDeleteDataMethod = getDeleteDataMethod =
              io.grpc.MethodDescriptor.<RpcDeleteDataParams, RpcDeleteRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcDeleteDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcDeleteRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("DeleteData"))
              .build();
        }
      }
    }
    return getDeleteDataMethod;
  }

  /**
   * Cache for the PersistData descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<RpcPersistDataParams,
      RpcPersistRespond> getPersistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "PersistData",
      requestType = RpcPersistDataParams.class,
      responseType = RpcPersistRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcPersistDataParams,
      RpcPersistRespond> getPersistDataMethod() {
    // Lazy, double-checked construction of the PersistData descriptor, with RpcPersistDataParams
    // and RpcPersistRespond marshallers.
    io.grpc.MethodDescriptor<RpcPersistDataParams, RpcPersistRespond> getPersistDataMethod;
    if ((getPersistDataMethod = SparkVectorDataManagerGrpc.getPersistDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getPersistDataMethod = SparkVectorDataManagerGrpc.getPersistDataMethod) == null) {
          SparkVectorDataManagerGrpc.getPersistDataMethod = getPersistDataMethod =
              io.grpc.MethodDescriptor.<RpcPersistDataParams, RpcPersistRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "PersistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcPersistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcPersistRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("PersistData"))
              .build();
        }
      }
    }
    return getPersistDataMethod;
  }

  /**
   * Cache for the UnPersistData descriptor. Its ids and names use the split spelling "UnPersist".
   */
  private static volatile io.grpc.MethodDescriptor<RpcUnPersistDataParams,
      RpcUnPersistRespond> getUnPersistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UnPersistData",
      requestType = RpcUnPersistDataParams.class,
      responseType = RpcUnPersistRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<RpcUnPersistDataParams,
      RpcUnPersistRespond> getUnPersistDataMethod() {
    // Lazy, double-checked construction of the UnPersistData descriptor, the last of the nine.
    io.grpc.MethodDescriptor<RpcUnPersistDataParams, RpcUnPersistRespond> getUnPersistDataMethod;
    if ((getUnPersistDataMethod = SparkVectorDataManagerGrpc.getUnPersistDataMethod) == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        if ((getUnPersistDataMethod = SparkVectorDataManagerGrpc.getUnPersistDataMethod) == null) {
          SparkVectorDataManagerGrpc.getUnPersistDataMethod = getUnPersistDataMethod =
              io.grpc.MethodDescriptor.<RpcUnPersistDataParams, RpcUnPersistRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UnPersistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcUnPersistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  RpcUnPersistRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkVectorDataManagerMethodDescriptorSupplier("UnPersistData"))
              .build();
        }
      }
    }
    return getUnPersistDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SparkVectorDataManagerStub newStub(io.grpc.Channel channel) {
    // The anonymous factory tells the shared stub machinery how to build this concrete stub type
    // from a channel and a set of call options.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerStub>() {
        @java.lang.Override
        public SparkVectorDataManagerStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorDataManagerStub(channel, callOptions);
        }
      };
    // AbstractStub.newStub calls the factory with the given channel and default call options.
    // Deadlines and other options can be added later with the stub's with-methods.
    return SparkVectorDataManagerStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SparkVectorDataManagerBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the blocking stub, set up the same way as for the async stub.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerBlockingStub>() {
        @java.lang.Override
        public SparkVectorDataManagerBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorDataManagerBlockingStub(channel, callOptions);
        }
      };
    // Returns a blocking stub with default call options. Its calls hold the calling thread until
    // the server answers or the call fails.
    return SparkVectorDataManagerBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SparkVectorDataManagerFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the ListenableFuture stub.
    io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkVectorDataManagerFutureStub>() {
        @java.lang.Override
        public SparkVectorDataManagerFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SparkVectorDataManagerFutureStub(channel, callOptions);
        }
      };
    // Returns a future stub with default call options. Each call returns at once with a future for
    // the response.
    return SparkVectorDataManagerFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   *服务
   * </pre>
   */
  public static abstract class SparkVectorDataManagerImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     *加载数据.
     * </pre>
     */
    public void loadVectorData(RpcLoadVectorDataParams request,
        io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond> responseObserver) {
      // Unless a subclass overrides this method, the call ends with an UNIMPLEMENTED status sent
      // to responseObserver, and the request is ignored. The other eight default methods below
      // behave the same way for their own operations.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLoadVectorDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *保存数据
     * </pre>
     */
    public void saveVectorData(RpcSaveVectorDataParams request,
        io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond> responseObserver) {
      // Default for SaveVectorData: answers UNIMPLEMENTED until a subclass overrides it.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveVectorDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *显示所有数据
     * </pre>
     */
    public void showData(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<RpcShowDataRespond> responseObserver) {
      // Default for ShowData: answers UNIMPLEMENTED. The Empty request carries no data.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getShowDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *描述数据
     * </pre>
     */
    public void descData(RpcDescDataParams request,
        io.grpc.stub.StreamObserver<RpcDescDataRespond> responseObserver) {
      // Default for DescData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDescDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *判断数据是否存在
     * </pre>
     */
    public void existData(RpcExistDataParams request,
        io.grpc.stub.StreamObserver<RpcExistDataRespond> responseObserver) {
      // Default for ExistData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getExistDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *重命名数据
     * </pre>
     */
    public void renameData(RpcRenameDataParams request,
        io.grpc.stub.StreamObserver<RpcRenameDataRespond> responseObserver) {
      // Default for RenameData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRenameDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *删除数据
     * </pre>
     */
    public void deleteData(RpcDeleteDataParams request,
        io.grpc.stub.StreamObserver<RpcDeleteRespond> responseObserver) {
      // Default for DeleteData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *缓存数据
     * </pre>
     */
    public void persistData(RpcPersistDataParams request,
        io.grpc.stub.StreamObserver<RpcPersistRespond> responseObserver) {
      // Default for PersistData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPersistDataMethod(), responseObserver);
    }

    /**
     * <pre>
     *释放数据缓存
     * </pre>
     */
    public void unPersistData(RpcUnPersistDataParams request,
        io.grpc.stub.StreamObserver<RpcUnPersistRespond> responseObserver) {
      // Default for UnPersistData: answers UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnPersistDataMethod(), responseObserver);
    }

    /**
     * bindService is final, so subclasses supply behaviour only by overriding the nine operation
     * methods. Registration cannot be changed.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Each addMethod call pairs a descriptor with a handler whose METHODID constant must belong
      // to the same operation. If an id is paired with the wrong descriptor, the request is cast
      // to the wrong message type inside MethodHandlers.invoke. The definition is built on
      // getServiceDescriptor, so all nine methods are named there too.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getLoadVectorDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcLoadVectorDataParams,
                RpcVectorDataManagerRespond>(
                  this, METHODID_LOAD_VECTOR_DATA)))
          .addMethod(
            getSaveVectorDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcSaveVectorDataParams,
                RpcVectorDataManagerRespond>(
                  this, METHODID_SAVE_VECTOR_DATA)))
          .addMethod(
            getShowDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                RpcShowDataRespond>(
                  this, METHODID_SHOW_DATA)))
          .addMethod(
            getDescDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcDescDataParams,
                RpcDescDataRespond>(
                  this, METHODID_DESC_DATA)))
          .addMethod(
            getExistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcExistDataParams,
                RpcExistDataRespond>(
                  this, METHODID_EXIST_DATA)))
          .addMethod(
            getRenameDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcRenameDataParams,
                RpcRenameDataRespond>(
                  this, METHODID_RENAME_DATA)))
          .addMethod(
            getDeleteDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcDeleteDataParams,
                RpcDeleteRespond>(
                  this, METHODID_DELETE_DATA)))
          .addMethod(
            getPersistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcPersistDataParams,
                RpcPersistRespond>(
                  this, METHODID_PERSIST_DATA)))
          .addMethod(
            getUnPersistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                RpcUnPersistDataParams,
                RpcUnPersistRespond>(
                  this, METHODID_UN_PERSIST_DATA)))
          .build();
    }
  }

  /**
   * <pre>
   *服务
   * </pre>
   */
  public static final class SparkVectorDataManagerStub extends io.grpc.stub.AbstractAsyncStub<SparkVectorDataManagerStub> {
    /**
     * The constructor is private, so these stubs are created only through newStub or through
     * build.
     */
    private SparkVectorDataManagerStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The channel and call options are kept by the async-stub base class and read back through
      // getChannel and getCallOptions.
      super(channel, callOptions);
    }

    /**
     * build is called by the base class's with-methods, for example a deadline or interceptor
     * change. Each such call returns a new stub of this exact type that carries the changed
     * options.
     */
    @java.lang.Override
    protected SparkVectorDataManagerStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // A new instance is returned each time, so the original stub keeps its own options.
      return new SparkVectorDataManagerStub(channel, callOptions);
    }

    /**
     * <pre>
     *加载数据.
     * </pre>
     */
    public void loadVectorData(RpcLoadVectorDataParams request,
        io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond> responseObserver) {
      // A fresh ClientCall is made from the channel with this stub's current call options.
      // asyncUnaryCall sends the single request and returns without waiting. The response or the
      // error arrives later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLoadVectorDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *保存数据
     * </pre>
     */
    public void saveVectorData(RpcSaveVectorDataParams request,
        io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond> responseObserver) {
      // Non-blocking SaveVectorData call. The result or error is delivered to responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveVectorDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *显示所有数据
     * </pre>
     */
    public void showData(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<RpcShowDataRespond> responseObserver) {
      // Non-blocking ShowData call. The caller passes an Empty message.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getShowDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *描述数据
     * </pre>
     */
    public void descData(RpcDescDataParams request,
        io.grpc.stub.StreamObserver<RpcDescDataRespond> responseObserver) {
      // Non-blocking DescData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDescDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *判断数据是否存在
     * </pre>
     */
    public void existData(RpcExistDataParams request,
        io.grpc.stub.StreamObserver<RpcExistDataRespond> responseObserver) {
      // Non-blocking ExistData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getExistDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *重命名数据
     * </pre>
     */
    public void renameData(RpcRenameDataParams request,
        io.grpc.stub.StreamObserver<RpcRenameDataRespond> responseObserver) {
      // Non-blocking RenameData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRenameDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *删除数据
     * </pre>
     */
    public void deleteData(RpcDeleteDataParams request,
        io.grpc.stub.StreamObserver<RpcDeleteRespond> responseObserver) {
      // Non-blocking DeleteData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *缓存数据
     * </pre>
     */
    public void persistData(RpcPersistDataParams request,
        io.grpc.stub.StreamObserver<RpcPersistRespond> responseObserver) {
      // Non-blocking PersistData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPersistDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *释放数据缓存
     * </pre>
     */
    public void unPersistData(RpcUnPersistDataParams request,
        io.grpc.stub.StreamObserver<RpcUnPersistRespond> responseObserver) {
      // Non-blocking UnPersistData call.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnPersistDataMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   *服务
   * </pre>
   */
  public static final class SparkVectorDataManagerBlockingStub extends io.grpc.stub.AbstractBlockingStub<SparkVectorDataManagerBlockingStub> {
    /**
     * Private for the same reason as the async stub's constructor: instances come only from
     * newBlockingStub or build.
     */
    private SparkVectorDataManagerBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets the blocking base class make copies of this stub with changed call options.
     */
    @java.lang.Override
    protected SparkVectorDataManagerBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SparkVectorDataManagerBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *加载数据.
     * </pre>
     */
    public RpcVectorDataManagerRespond loadVectorData(RpcLoadVectorDataParams request) {
      // blockingUnaryCall waits for the single response and returns it. A failed call surfaces as
      // a thrown StatusRuntimeException, not as a return value.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoadVectorDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *保存数据
     * </pre>
     */
    public RpcVectorDataManagerRespond saveVectorData(RpcSaveVectorDataParams request) {
      // Blocking SaveVectorData call. It returns the same response type as loadVectorData.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveVectorDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *显示所有数据
     * </pre>
     */
    public RpcShowDataRespond showData(com.google.protobuf.Empty request) {
      // Blocking ShowData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getShowDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *描述数据
     * </pre>
     */
    public RpcDescDataRespond descData(RpcDescDataParams request) {
      // Blocking DescData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDescDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *判断数据是否存在
     * </pre>
     */
    public RpcExistDataRespond existData(RpcExistDataParams request) {
      // Blocking ExistData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getExistDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *重命名数据
     * </pre>
     */
    public RpcRenameDataRespond renameData(RpcRenameDataParams request) {
      // Blocking RenameData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRenameDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *删除数据
     * </pre>
     */
    public RpcDeleteRespond deleteData(RpcDeleteDataParams request) {
      // Blocking DeleteData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *缓存数据
     * </pre>
     */
    public RpcPersistRespond persistData(RpcPersistDataParams request) {
      // Blocking PersistData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPersistDataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *释放数据缓存
     * </pre>
     */
    public RpcUnPersistRespond unPersistData(RpcUnPersistDataParams request) {
      // Blocking UnPersistData call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnPersistDataMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   *服务
   * </pre>
   */
  public static final class SparkVectorDataManagerFutureStub extends io.grpc.stub.AbstractFutureStub<SparkVectorDataManagerFutureStub> {
    /**
     * Private constructor: future stubs are created only through newFutureStub or build.
     */
    private SparkVectorDataManagerFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Lets the future-stub base class make copies of this stub with changed call options.
     */
    @java.lang.Override
    protected SparkVectorDataManagerFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SparkVectorDataManagerFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     *加载数据.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcVectorDataManagerRespond> loadVectorData(
        RpcLoadVectorDataParams request) {
      // futureUnaryCall starts the call and returns a ListenableFuture at once. The future
      // completes with the response, or fails with the call's error status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLoadVectorDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *保存数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcVectorDataManagerRespond> saveVectorData(
        RpcSaveVectorDataParams request) {
      // Future-returning SaveVectorData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveVectorDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *显示所有数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcShowDataRespond> showData(
        com.google.protobuf.Empty request) {
      // Future-returning ShowData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getShowDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *描述数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcDescDataRespond> descData(
        RpcDescDataParams request) {
      // Future-returning DescData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDescDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *判断数据是否存在
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcExistDataRespond> existData(
        RpcExistDataParams request) {
      // Future-returning ExistData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getExistDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *重命名数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcRenameDataRespond> renameData(
        RpcRenameDataParams request) {
      // Future-returning RenameData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRenameDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *删除数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcDeleteRespond> deleteData(
        RpcDeleteDataParams request) {
      // Future-returning DeleteData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *缓存数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcPersistRespond> persistData(
        RpcPersistDataParams request) {
      // Future-returning PersistData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPersistDataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *释放数据缓存
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<RpcUnPersistRespond> unPersistData(
        RpcUnPersistDataParams request) {
      // Future-returning UnPersistData call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnPersistDataMethod(), getCallOptions()), request);
    }
  }

  /**
   * The ids 0 through 8 only link bindService to the switch in MethodHandlers.invoke. They are
   * never sent over the wire, but they must stay distinct, and each must match one case below.
   */
  private static final int METHODID_LOAD_VECTOR_DATA = 0;
  private static final int METHODID_SAVE_VECTOR_DATA = 1;
  private static final int METHODID_SHOW_DATA = 2;
  private static final int METHODID_DESC_DATA = 3;
  private static final int METHODID_EXIST_DATA = 4;
  private static final int METHODID_RENAME_DATA = 5;
  private static final int METHODID_DELETE_DATA = 6;
  private static final int METHODID_PERSIST_DATA = 7;
  /**
   * UN_PERSIST_DATA is the last id. A new operation would need a new id here, a new case in invoke
   * and a new addMethod entry.
   */
  private static final int METHODID_UN_PERSIST_DATA = 8;

  /**
   * One handler object exists per registered operation. It implements all four server call shapes,
   * but bindService wraps it only with asyncUnaryCall, so in this service only the unary invoke is
   * reached.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service implementation whose overridden methods receive the dispatched requests.
     */
    private final SparkVectorDataManagerImplBase serviceImpl;
    /**
     * Chooses which operation invoke forwards to; it is set once per handler in bindService.
     */
    private final int methodId;

    MethodHandlers(SparkVectorDataManagerImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The unchecked casts are sound only because each handler was registered with the descriptor
     * whose request and response types match its methodId.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Each case forwards to the method with the same name on serviceImpl and then breaks. For
      // example, id 2 casts the request to Empty and calls showData.
      switch (methodId) {
        case METHODID_LOAD_VECTOR_DATA:
          serviceImpl.loadVectorData((RpcLoadVectorDataParams) request,
              (io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond>) responseObserver);
          break;
        case METHODID_SAVE_VECTOR_DATA:
          serviceImpl.saveVectorData((RpcSaveVectorDataParams) request,
              (io.grpc.stub.StreamObserver<RpcVectorDataManagerRespond>) responseObserver);
          break;
        case METHODID_SHOW_DATA:
          serviceImpl.showData((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<RpcShowDataRespond>) responseObserver);
          break;
        case METHODID_DESC_DATA:
          serviceImpl.descData((RpcDescDataParams) request,
              (io.grpc.stub.StreamObserver<RpcDescDataRespond>) responseObserver);
          break;
        case METHODID_EXIST_DATA:
          serviceImpl.existData((RpcExistDataParams) request,
              (io.grpc.stub.StreamObserver<RpcExistDataRespond>) responseObserver);
          break;
        case METHODID_RENAME_DATA:
          serviceImpl.renameData((RpcRenameDataParams) request,
              (io.grpc.stub.StreamObserver<RpcRenameDataRespond>) responseObserver);
          break;
        case METHODID_DELETE_DATA:
          serviceImpl.deleteData((RpcDeleteDataParams) request,
              (io.grpc.stub.StreamObserver<RpcDeleteRespond>) responseObserver);
          break;
        case METHODID_PERSIST_DATA:
          serviceImpl.persistData((RpcPersistDataParams) request,
              (io.grpc.stub.StreamObserver<RpcPersistRespond>) responseObserver);
          break;
        case METHODID_UN_PERSIST_DATA:
          serviceImpl.unPersistData((RpcUnPersistDataParams) request,
              (io.grpc.stub.StreamObserver<RpcUnPersistRespond>) responseObserver);
          break;
        // This branch is reached only by an id outside 0 through 8, which bindService never
        // creates.
        default:
          throw new AssertionError();
      }
    }

    /**
     * The streaming form of invoke would serve client-streaming and bidirectional calls. The
     * service has no such calls.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The switch has only a default case, so every methodId throws AssertionError here.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Links descriptors to the protobuf schema of the service, so tools such as reflection can find
   * the proto definitions.
   */
  private static abstract class SparkVectorDataManagerBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    SparkVectorDataManagerBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The file-level descriptor comes from SparkVectorRpcProto.
      return SparkVectorRpcProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The service is found by the bare name "SparkVectorDataManager", without the "rpc." package
      // prefix that SERVICE_NAME carries.
      return getFileDescriptor().findServiceByName("SparkVectorDataManager");
    }
  }

  /**
   * Adds nothing to the base class. getServiceDescriptor uses it as the schema for the whole
   * service.
   */
  private static final class SparkVectorDataManagerFileDescriptorSupplier
      extends SparkVectorDataManagerBaseDescriptorSupplier {
    SparkVectorDataManagerFileDescriptorSupplier() {}
  }

  /**
   * Adds a method name, so each operation's descriptor can point to its own proto method
   * definition.
   */
  private static final class SparkVectorDataManagerMethodDescriptorSupplier
      extends SparkVectorDataManagerBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The bare operation name, for example "LoadVectorData", given by each descriptor getter.
     */
    private final String methodName;

    SparkVectorDataManagerMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // The method is looked up by name within the service descriptor resolved by the base class.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole-service descriptor. It is built lazily under the same class lock as the
   * method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * The same double-checked pattern is used here. Calling the nine method getters under the class
   * lock is safe because Java monitors are re-entrant, and those getters take the same lock.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SparkVectorDataManagerGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The nine method descriptors are added with the service name and the file-level schema
          // supplier. The registered methods must share this service name, so any new operation
          // has to be added here as well as in bindService.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new SparkVectorDataManagerFileDescriptorSupplier())
              .addMethod(getLoadVectorDataMethod())
              .addMethod(getSaveVectorDataMethod())
              .addMethod(getShowDataMethod())
              .addMethod(getDescDataMethod())
              .addMethod(getExistDataMethod())
              .addMethod(getRenameDataMethod())
              .addMethod(getDeleteDataMethod())
              .addMethod(getPersistDataMethod())
              .addMethod(getUnPersistDataMethod())
              .build();
        }
      }
    }
    // The local holds either the value already published or the one just built, so no second
    // volatile read is needed.
    return result;
  }
}
