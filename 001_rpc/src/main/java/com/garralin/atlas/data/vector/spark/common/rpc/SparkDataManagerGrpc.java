/*
 * Describes the rpc.SparkDataManager service as eleven unary calls and gives both sides of it:
 * client stubs that send requests over an io.grpc.Channel, and a server base class that receives
 * them. Each call has a MethodDescriptor that is built on first use and cached in its own volatile
 * static field. The async, blocking and future stubs fetch that descriptor on every call and pass
 * it to the matching ClientCalls helper. On the server, bindService pairs each descriptor with a
 * MethodHandlers instance whose integer id selects the override to run. getServiceDescriptor
 * gathers all eleven descriptors, and every lazy builder in the class takes the same class-level
 * lock.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 * A static-only holder: nothing here keeps per-instance state, and every stub and handler reaches
 * the shared descriptor caches through the static getters below.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class SparkDataManagerGrpc {

  /**
   * The private constructor stops instantiation; callers use the static factories newStub,
   * newBlockingStub and newFutureStub, or subclass the nested SparkDataManagerImplBase.
   */
  private SparkDataManagerGrpc() {}

  /**
   * Prefix of every full method name and the name of the service descriptor. For example,
   * generateFullMethodName(SERVICE_NAME, "LoadVectorData") yields
   * "rpc.SparkDataManager/LoadVectorData". Client and server must use the same string, or calls
   * will not be routed to these handlers.
   */
  public static final java.lang.String SERVICE_NAME = "rpc.SparkDataManager";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadVectorDataMethod;

  /**
   * The annotation repeats the values the builder below uses. SERVICE_NAME + '/' is a String
   * concatenated with a char, so the result is the text name with a slash, not a numeric sum. If
   * the builder changes, keep the two in step.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "LoadVectorData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadVectorDataMethod() {
    // A local copy lets the fast path read the volatile field once instead of twice, and the
    // method returns this local rather than the field.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadVectorDataMethod;
    // First check without the lock: once the descriptor exists, each later call returns after a
    // single volatile read and never contends for the class monitor.
    if ((getLoadVectorDataMethod = SparkDataManagerGrpc.getLoadVectorDataMethod) == null) {
      // All lazy getters in this class and getServiceDescriptor lock the same
      // SparkDataManagerGrpc.class monitor, so at most one descriptor is built at a time across
      // the whole service.
      synchronized (SparkDataManagerGrpc.class) {
        // Second check under the lock. Another thread may have finished building between the
        // unlocked read and getting the monitor; without this recheck, two different descriptor
        // objects could be handed out for one method.
        if ((getLoadVectorDataMethod = SparkDataManagerGrpc.getLoadVectorDataMethod) == null) {
          // Builds the descriptor and writes it to both the local and the static field. The
          // volatile write publishes a fully built object, so a thread taking the unlocked fast
          // path never sees a half-initialised descriptor. The marshallers come from the message
          // default instances and turn request and response bytes into protobuf objects. The
          // schema supplier resolves the protobuf method descriptor by name only when it is asked
          // for.
          SparkDataManagerGrpc.getLoadVectorDataMethod = getLoadVectorDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "LoadVectorData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("LoadVectorData"))
              .build();
        }
      }
    }
    // Returns the cached instance. Every caller after the first gets the same object, which the
    // stubs and bindService depend on to refer to one shared definition.
    return getLoadVectorDataMethod;
  }

  /**
   * Cache for the SaveVectorData descriptor. It follows the same double-checked pattern: it stays
   * null until the getter first runs, and after that it never changes.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveVectorDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveVectorData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveVectorDataMethod() {
    // The same read-once local copy as the LoadVectorData getter. Here the request is
    // RpcSaveDataParams and the response is the shared RpcRespondMessage.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveVectorDataMethod;
    // Lock-free fast path; a non-null field is returned directly.
    if ((getSaveVectorDataMethod = SparkDataManagerGrpc.getSaveVectorDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck under the class lock so that only one thread builds the descriptor.
        if ((getSaveVectorDataMethod = SparkDataManagerGrpc.getSaveVectorDataMethod) == null) {
          // Full name "rpc.SparkDataManager/SaveVectorData". The response marshaller has the same
          // message type as the load methods, so all four load and save calls reply with
          // RpcRespondMessage.
          SparkDataManagerGrpc.getSaveVectorDataMethod = getSaveVectorDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveVectorData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("SaveVectorData"))
              .build();
        }
      }
    }
    // Returns the single cached SaveVectorData descriptor.
    return getSaveVectorDataMethod;
  }

  /**
   * Cache for LoadGraphData. Its request and response types are the same as LoadVectorData's, so
   * only the method name, and the handler id it is bound to, tell the two calls apart.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadGraphDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "LoadGraphData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadGraphDataMethod() {
    // Local copy of the volatile cache, read once on the fast path.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getLoadGraphDataMethod;
    // Unlocked check; a populated cache skips the monitor.
    if ((getLoadGraphDataMethod = SparkDataManagerGrpc.getLoadGraphDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck after taking the shared class lock, because another thread may have built the
        // descriptor meanwhile.
        if ((getLoadGraphDataMethod = SparkDataManagerGrpc.getLoadGraphDataMethod) == null) {
          // Full name "rpc.SparkDataManager/LoadGraphData". It uses RpcLoadDataParams marshalling,
          // as LoadVectorData does, so a request built for one can be sent to the other.
          SparkDataManagerGrpc.getLoadGraphDataMethod = getLoadGraphDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "LoadGraphData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("LoadGraphData"))
              .build();
        }
      }
    }
    // Returns the shared LoadGraphData descriptor.
    return getLoadGraphDataMethod;
  }

  /**
   * Cache for SaveGraphData, which pairs RpcSaveDataParams with RpcRespondMessage just as
   * SaveVectorData does.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveGraphDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SaveGraphData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveGraphDataMethod() {
    // Same single-read local as the other getters.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> getSaveGraphDataMethod;
    // Fast path without locking.
    if ((getSaveGraphDataMethod = SparkDataManagerGrpc.getSaveGraphDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Second check inside the lock prevents a duplicate build.
        if ((getSaveGraphDataMethod = SparkDataManagerGrpc.getSaveGraphDataMethod) == null) {
          // Builds "rpc.SparkDataManager/SaveGraphData". The schema supplier is keyed by the plain
          // method name "SaveGraphData", which must match the name in the protobuf service.
          SparkDataManagerGrpc.getSaveGraphDataMethod = getSaveGraphDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SaveGraphData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("SaveGraphData"))
              .build();
        }
      }
    }
    // Returns the cached SaveGraphData descriptor.
    return getSaveGraphDataMethod;
  }

  /**
   * Cache for ShowData. It is the only call whose request is com.google.protobuf.Empty, so callers
   * send Empty.getDefaultInstance() or an equal empty message.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> getShowDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ShowData",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> getShowDataMethod() {
    // Read-once local copy.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> getShowDataMethod;
    // Unlocked check.
    if ((getShowDataMethod = SparkDataManagerGrpc.getShowDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck under the shared lock.
        if ((getShowDataMethod = SparkDataManagerGrpc.getShowDataMethod) == null) {
          // The request marshaller is built from Empty's default instance, so the request body
          // carries no fields. The response is RpcShowDataRespond.
          SparkDataManagerGrpc.getShowDataMethod = getShowDataMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ShowData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("ShowData"))
              .build();
        }
      }
    }
    // Returns the cached ShowData descriptor.
    return getShowDataMethod;
  }

  /**
   * Cache for DescData, which has its own request and response pair: RpcDescDataParams to
   * RpcDescDataRespond.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> getDescDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DescData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> getDescDataMethod() {
    // Read-once local copy of the volatile field.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> getDescDataMethod;
    // Fast path with no monitor once initialised.
    if ((getDescDataMethod = SparkDataManagerGrpc.getDescDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Second check under the class lock.
        if ((getDescDataMethod = SparkDataManagerGrpc.getDescDataMethod) == null) {
          // Builds "rpc.SparkDataManager/DescData" with marshallers for RpcDescDataParams and
          // RpcDescDataRespond.
          SparkDataManagerGrpc.getDescDataMethod = getDescDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DescData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("DescData"))
              .build();
        }
      }
    }
    // Returns the cached DescData descriptor.
    return getDescDataMethod;
  }

  /**
   * Cache for ExistData: RpcExistDataParams to RpcExistDataRespond.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> getExistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ExistData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> getExistDataMethod() {
    // Local copy used by both checks and the return.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> getExistDataMethod;
    // Unlocked first check.
    if ((getExistDataMethod = SparkDataManagerGrpc.getExistDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck after taking the lock.
        if ((getExistDataMethod = SparkDataManagerGrpc.getExistDataMethod) == null) {
          // Builds "rpc.SparkDataManager/ExistData"; the descriptor is fixed as UNARY, one request
          // and one response.
          SparkDataManagerGrpc.getExistDataMethod = getExistDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ExistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("ExistData"))
              .build();
        }
      }
    }
    // Returns the cached ExistData descriptor.
    return getExistDataMethod;
  }

  /**
   * Cache for RenameData: RpcRenameDataParams to RpcRenameDataRespond.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> getRenameDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "RenameData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> getRenameDataMethod() {
    // Read-once local copy.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> getRenameDataMethod;
    // Fast path.
    if ((getRenameDataMethod = SparkDataManagerGrpc.getRenameDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck under the shared monitor.
        if ((getRenameDataMethod = SparkDataManagerGrpc.getRenameDataMethod) == null) {
          // Builds "rpc.SparkDataManager/RenameData" and publishes it through the volatile field.
          SparkDataManagerGrpc.getRenameDataMethod = getRenameDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "RenameData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("RenameData"))
              .build();
        }
      }
    }
    // Returns the cached RenameData descriptor.
    return getRenameDataMethod;
  }

  /**
   * Cache for DeleteData. Its response type is RpcDeleteRespond; the name has no "Data" in it,
   * unlike the request type RpcDeleteDataParams.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> getDeleteDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "DeleteData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> getDeleteDataMethod() {
    // Read-once local copy.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> getDeleteDataMethod;
    // Lock-free check.
    if ((getDeleteDataMethod = SparkDataManagerGrpc.getDeleteDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Second check inside the lock.
        if ((getDeleteDataMethod = SparkDataManagerGrpc.getDeleteDataMethod) == null) {
          // Builds "rpc.SparkDataManager/DeleteData" with the RpcDeleteDataParams and
          // RpcDeleteRespond marshallers.
          SparkDataManagerGrpc.getDeleteDataMethod = getDeleteDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "DeleteData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("DeleteData"))
              .build();
        }
      }
    }
    // Returns the cached DeleteData descriptor.
    return getDeleteDataMethod;
  }

  /**
   * Cache for PersistData: RpcPersistDataParams to RpcPersistRespond.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> getPersistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "PersistData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> getPersistDataMethod() {
    // Read-once local copy.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> getPersistDataMethod;
    // Unlocked check.
    if ((getPersistDataMethod = SparkDataManagerGrpc.getPersistDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Recheck under the lock.
        if ((getPersistDataMethod = SparkDataManagerGrpc.getPersistDataMethod) == null) {
          // Builds "rpc.SparkDataManager/PersistData".
          SparkDataManagerGrpc.getPersistDataMethod = getPersistDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "PersistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("PersistData"))
              .build();
        }
      }
    }
    // Returns the cached PersistData descriptor.
    return getPersistDataMethod;
  }

  /**
   * Cache for UnPersistData, the last of the eleven; it maps RpcUnPersistDataParams to
   * RpcUnPersistRespond.
   */
  private static volatile io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> getUnPersistDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "UnPersistData",
      requestType = com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams.class,
      responseType = com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams,
      com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> getUnPersistDataMethod() {
    // Read-once local copy.
    io.grpc.MethodDescriptor<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> getUnPersistDataMethod;
    // Fast path.
    if ((getUnPersistDataMethod = SparkDataManagerGrpc.getUnPersistDataMethod) == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Second check under the class lock.
        if ((getUnPersistDataMethod = SparkDataManagerGrpc.getUnPersistDataMethod) == null) {
          // Builds "rpc.SparkDataManager/UnPersistData". The capital P in the method name must
          // match the protobuf service exactly, because both the full name and the schema lookup
          // use this string.
          SparkDataManagerGrpc.getUnPersistDataMethod = getUnPersistDataMethod =
              io.grpc.MethodDescriptor.<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams, com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UnPersistData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond.getDefaultInstance()))
              .setSchemaDescriptor(new SparkDataManagerMethodDescriptorSupplier("UnPersistData"))
              .build();
        }
      }
    }
    // Returns the cached UnPersistData descriptor.
    return getUnPersistDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SparkDataManagerStub newStub(io.grpc.Channel channel) {
    // An anonymous StubFactory lets the shared AbstractStub.newStub helper create this concrete
    // stub type without reflection. That helper calls back into the factory with the channel and
    // default CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerStub>() {
        @java.lang.Override
        public SparkDataManagerStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Uses the private constructor, so this factory is the only way outside code gets a
          // SparkDataManagerStub.
          return new SparkDataManagerStub(channel, callOptions);
        }
      };
    // Returns a stub bound to the given channel. The stub does not own the channel; the caller is
    // still responsible for shutting it down.
    return SparkDataManagerStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SparkDataManagerBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the blocking stub.
    io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerBlockingStub>() {
        @java.lang.Override
        public SparkDataManagerBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Each call to the factory builds a fresh blocking stub for the given channel and
          // options.
          return new SparkDataManagerBlockingStub(channel, callOptions);
        }
      };
    // The resulting stub blocks the calling thread on every call until the server replies or the
    // call fails.
    return SparkDataManagerBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SparkDataManagerFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the future-based stub.
    io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SparkDataManagerFutureStub>() {
        @java.lang.Override
        public SparkDataManagerFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          // Each call to the factory builds a fresh future stub for the given channel and options.
          return new SparkDataManagerFutureStub(channel, callOptions);
        }
      };
    // The stub returns a ListenableFuture at once for every call and does not block.
    return SparkDataManagerFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base. Subclasses override whichever of the eleven calls they support. Any call
   * left as is replies with the UNIMPLEMENTED status instead of failing silently, and bindService
   * turns the instance into something a gRPC server can register.
   */
  public static abstract class SparkDataManagerImplBase implements io.grpc.BindableService {

    /**
     * Default LoadVectorData handler. An override must finish responseObserver, with onNext
     * followed by onCompleted, or with onError, or the client call will not complete.
     */
    public void loadVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // Sends UNIMPLEMENTED for this method through the observer; the request is ignored.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLoadVectorDataMethod(), responseObserver);
    }

    /**
     * Default SaveVectorData handler; it replies UNIMPLEMENTED until overridden.
     */
    public void saveVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // The descriptor passed here supplies the full method name used in the UNIMPLEMENTED status.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveVectorDataMethod(), responseObserver);
    }

    /**
     * Default LoadGraphData handler. It has the same signature as loadVectorData, because both
     * share request and response types.
     */
    public void loadGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // Reports UNIMPLEMENTED for LoadGraphData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getLoadGraphDataMethod(), responseObserver);
    }

    /**
     * Default SaveGraphData handler.
     */
    public void saveGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // Reports UNIMPLEMENTED for SaveGraphData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSaveGraphDataMethod(), responseObserver);
    }

    /**
     * Default ShowData handler; its request is always an Empty message.
     */
    public void showData(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> responseObserver) {
      // Reports UNIMPLEMENTED for ShowData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getShowDataMethod(), responseObserver);
    }

    /**
     * Default DescData handler.
     */
    public void descData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> responseObserver) {
      // Reports UNIMPLEMENTED for DescData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDescDataMethod(), responseObserver);
    }

    /**
     * Default ExistData handler.
     */
    public void existData(com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> responseObserver) {
      // Reports UNIMPLEMENTED for ExistData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getExistDataMethod(), responseObserver);
    }

    /**
     * Default RenameData handler.
     */
    public void renameData(com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> responseObserver) {
      // Reports UNIMPLEMENTED for RenameData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getRenameDataMethod(), responseObserver);
    }

    /**
     * Default DeleteData handler.
     */
    public void deleteData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> responseObserver) {
      // Reports UNIMPLEMENTED for DeleteData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getDeleteDataMethod(), responseObserver);
    }

    /**
     * Default PersistData handler.
     */
    public void persistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> responseObserver) {
      // Reports UNIMPLEMENTED for PersistData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPersistDataMethod(), responseObserver);
    }

    /**
     * Default UnPersistData handler.
     */
    public void unPersistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> responseObserver) {
      // Reports UNIMPLEMENTED for UnPersistData.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUnPersistDataMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change the routing. Each addMethod pairs a cached descriptor
     * with a MethodHandlers holding this instance and an id. The id picks the branch in
     * MethodHandlers.invoke; if one is mismatched, for example METHODID_SAVE_VECTOR_DATA placed
     * under getLoadVectorDataMethod(), requests would reach the wrong override or fail on a cast.
     * All eleven methods are registered, the same set as in getServiceDescriptor.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // asyncUnaryCall wraps each handler as a unary server call, so exactly one request is
      // delivered to the override per client call.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getLoadVectorDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_LOAD_VECTOR_DATA)))
          .addMethod(
            getSaveVectorDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_SAVE_VECTOR_DATA)))
          .addMethod(
            getLoadGraphDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_LOAD_GRAPH_DATA)))
          .addMethod(
            getSaveGraphDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>(
                  this, METHODID_SAVE_GRAPH_DATA)))
          .addMethod(
            getShowDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond>(
                  this, METHODID_SHOW_DATA)))
          .addMethod(
            getDescDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond>(
                  this, METHODID_DESC_DATA)))
          .addMethod(
            getExistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond>(
                  this, METHODID_EXIST_DATA)))
          .addMethod(
            getRenameDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond>(
                  this, METHODID_RENAME_DATA)))
          .addMethod(
            getDeleteDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond>(
                  this, METHODID_DELETE_DATA)))
          .addMethod(
            getPersistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond>(
                  this, METHODID_PERSIST_DATA)))
          .addMethod(
            getUnPersistDataMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams,
                com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond>(
                  this, METHODID_UN_PERSIST_DATA)))
          .build();
    }
  }

  /**
   * Async client stub. Each call returns at once, and the result or error reaches the supplied
   * StreamObserver on a gRPC thread. The stub holds a channel and CallOptions and does not change
   * them; the inherited with-style methods build copies through build.
   */
  public static final class SparkDataManagerStub extends io.grpc.stub.AbstractAsyncStub<SparkDataManagerStub> {
    private SparkDataManagerStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stores the channel and options in AbstractAsyncStub; the constructor is private, so the
      // factory in newStub is the only entry point.
      super(channel, callOptions);
    }

    /**
     * Called by the base class whenever a modified copy is needed, for example with a deadline or
     * other options changed, so each such change gives a new stub of this exact type.
     */
    @java.lang.Override
    protected SparkDataManagerStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The new copy shares the same channel.
      return new SparkDataManagerStub(channel, callOptions);
    }

    /**
     * Async LoadVectorData. The observer receives one onNext and then onCompleted, or a single
     * onError.
     */
    public void loadVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // Starts a new ClientCall on each invocation, with the stub's current CallOptions, such as
      // any deadline set on this copy.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLoadVectorDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async SaveVectorData; the reply is an RpcRespondMessage.
     */
    public void saveVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // New ClientCall bound to the SaveVectorData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveVectorDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async LoadGraphData; it takes the same request type as loadVectorData but goes to a
     * different server method.
     */
    public void loadGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // New ClientCall bound to the LoadGraphData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getLoadGraphDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async SaveGraphData.
     */
    public void saveGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> responseObserver) {
      // New ClientCall bound to the SaveGraphData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSaveGraphDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async ShowData; pass an Empty message as the request.
     */
    public void showData(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> responseObserver) {
      // New ClientCall bound to the ShowData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getShowDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async DescData.
     */
    public void descData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> responseObserver) {
      // New ClientCall bound to the DescData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDescDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async ExistData.
     */
    public void existData(com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> responseObserver) {
      // New ClientCall bound to the ExistData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getExistDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async RenameData.
     */
    public void renameData(com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> responseObserver) {
      // New ClientCall bound to the RenameData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getRenameDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async DeleteData.
     */
    public void deleteData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> responseObserver) {
      // New ClientCall bound to the DeleteData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getDeleteDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async PersistData.
     */
    public void persistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> responseObserver) {
      // New ClientCall bound to the PersistData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPersistDataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Async UnPersistData.
     */
    public void unPersistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams request,
        io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> responseObserver) {
      // New ClientCall bound to the UnPersistData descriptor.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUnPersistDataMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub. Each method waits for the single response and returns it. A failed call
   * is thrown as a StatusRuntimeException instead of being returned.
   */
  public static final class SparkDataManagerBlockingStub extends io.grpc.stub.AbstractBlockingStub<SparkDataManagerBlockingStub> {
    private SparkDataManagerBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stores the channel and options; it is reachable only through newBlockingStub or build.
      super(channel, callOptions);
    }

    /**
     * Makes option-changed copies, such as one with a deadline, that keep the blocking behaviour.
     */
    @java.lang.Override
    protected SparkDataManagerBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The copy shares the same channel.
      return new SparkDataManagerBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the LoadVectorData reply arrives. Without a deadline in the CallOptions, the
     * wait has no time limit.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage loadVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request) {
      // blockingUnaryCall takes the channel and descriptor directly and creates the ClientCall
      // itself.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoadVectorDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking SaveVectorData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage saveVectorData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request) {
      // Waits on the SaveVectorData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveVectorDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking LoadGraphData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage loadGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request) {
      // Waits on the LoadGraphData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getLoadGraphDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking SaveGraphData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage saveGraphData(com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request) {
      // Waits on the SaveGraphData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSaveGraphDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking ShowData; it sends an Empty request and returns RpcShowDataRespond.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond showData(com.google.protobuf.Empty request) {
      // Waits on the ShowData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getShowDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking DescData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond descData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams request) {
      // Waits on the DescData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDescDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking ExistData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond existData(com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams request) {
      // Waits on the ExistData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getExistDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking RenameData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond renameData(com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams request) {
      // Waits on the RenameData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getRenameDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking DeleteData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond deleteData(com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams request) {
      // Waits on the DeleteData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getDeleteDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking PersistData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond persistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams request) {
      // Waits on the PersistData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPersistDataMethod(), getCallOptions(), request);
    }

    /**
     * Blocking UnPersistData.
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond unPersistData(com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams request) {
      // Waits on the UnPersistData descriptor's call.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUnPersistDataMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future client stub. Each method starts the call and returns a Guava ListenableFuture at once;
   * that future completes with the response or fails with the call's error status.
   */
  public static final class SparkDataManagerFutureStub extends io.grpc.stub.AbstractFutureStub<SparkDataManagerFutureStub> {
    private SparkDataManagerFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stores the channel and options; it is reachable only through newFutureStub or build.
      super(channel, callOptions);
    }

    /**
     * Makes option-changed copies that still return futures.
     */
    @java.lang.Override
    protected SparkDataManagerFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The copy shares the same channel.
      return new SparkDataManagerFutureStub(channel, callOptions);
    }

    /**
     * Returns a future for the LoadVectorData reply.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> loadVectorData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request) {
      // futureUnaryCall starts the ClientCall right away; the request is sent before the caller
      // inspects the future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLoadVectorDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based SaveVectorData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> saveVectorData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request) {
      // Starts the SaveVectorData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveVectorDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based LoadGraphData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> loadGraphData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams request) {
      // Starts the LoadGraphData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getLoadGraphDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based SaveGraphData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage> saveGraphData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams request) {
      // Starts the SaveGraphData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSaveGraphDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based ShowData, taking an Empty request.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond> showData(
        com.google.protobuf.Empty request) {
      // Starts the ShowData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getShowDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based DescData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond> descData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams request) {
      // Starts the DescData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDescDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based ExistData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond> existData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams request) {
      // Starts the ExistData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getExistDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based RenameData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond> renameData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams request) {
      // Starts the RenameData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRenameDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based DeleteData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond> deleteData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams request) {
      // Starts the DeleteData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getDeleteDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based PersistData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond> persistData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams request) {
      // Starts the PersistData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPersistDataMethod(), getCallOptions()), request);
    }

    /**
     * Future-based UnPersistData.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond> unPersistData(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams request) {
      // Starts the UnPersistData call and returns its future.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUnPersistDataMethod(), getCallOptions()), request);
    }
  }

  /**
   * Handler ids 0 to 10, one per method. bindService passes them to MethodHandlers and invoke
   * switches on them. They need only be distinct within this class, because they never go over the
   * wire; a duplicate value would be a compile error in the switch.
   */
  private static final int METHODID_LOAD_VECTOR_DATA = 0;
  private static final int METHODID_SAVE_VECTOR_DATA = 1;
  private static final int METHODID_LOAD_GRAPH_DATA = 2;
  private static final int METHODID_SAVE_GRAPH_DATA = 3;
  private static final int METHODID_SHOW_DATA = 4;
  private static final int METHODID_DESC_DATA = 5;
  private static final int METHODID_EXIST_DATA = 6;
  private static final int METHODID_RENAME_DATA = 7;
  private static final int METHODID_DELETE_DATA = 8;
  private static final int METHODID_PERSIST_DATA = 9;
  /**
   * The highest id, 10, belongs to UnPersistData; with the other ten this gives eleven ids for
   * eleven registered methods.
   */
  private static final int METHODID_UN_PERSIST_DATA = 10;

  /**
   * One adapter type serves every method: the id chosen at bind time decides which ImplBase
   * override a request reaches. It implements all four handler shapes, but only the unary invoke
   * does any work here.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The ImplBase instance that bindService passed in, that is, the object that registered
     * itself.
     */
    private final SparkDataManagerImplBase serviceImpl;
    /**
     * Fixed at construction; it picks the switch branch in both invoke methods.
     */
    private final int methodId;

    /**
     * Constructed only inside bindService, one instance per registered method.
     */
    MethodHandlers(SparkDataManagerImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point. The casts are unchecked at compile time, but each id is bound to a
     * descriptor whose marshallers produce exactly the cast type. For example, id 4 gets an Empty
     * request and an RpcShowDataRespond observer.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Each case forwards the request and observer unchanged, then breaks, so exactly one
      // override runs per call.
      switch (methodId) {
        case METHODID_LOAD_VECTOR_DATA:
          serviceImpl.loadVectorData((com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_SAVE_VECTOR_DATA:
          serviceImpl.saveVectorData((com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_LOAD_GRAPH_DATA:
          serviceImpl.loadGraphData((com.garralin.atlas.data.vector.spark.common.rpc.RpcLoadDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        case METHODID_SAVE_GRAPH_DATA:
          serviceImpl.saveGraphData((com.garralin.atlas.data.vector.spark.common.rpc.RpcSaveDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRespondMessage>) responseObserver);
          break;
        // ShowData is the only branch whose request cast is to com.google.protobuf.Empty.
        case METHODID_SHOW_DATA:
          serviceImpl.showData((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcShowDataRespond>) responseObserver);
          break;
        case METHODID_DESC_DATA:
          serviceImpl.descData((com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond>) responseObserver);
          break;
        case METHODID_EXIST_DATA:
          serviceImpl.existData((com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcExistDataRespond>) responseObserver);
          break;
        case METHODID_RENAME_DATA:
          serviceImpl.renameData((com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcRenameDataRespond>) responseObserver);
          break;
        case METHODID_DELETE_DATA:
          serviceImpl.deleteData((com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcDeleteRespond>) responseObserver);
          break;
        case METHODID_PERSIST_DATA:
          serviceImpl.persistData((com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcPersistRespond>) responseObserver);
          break;
        case METHODID_UN_PERSIST_DATA:
          serviceImpl.unPersistData((com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistDataParams) request,
              (io.grpc.stub.StreamObserver<com.garralin.atlas.data.vector.spark.common.rpc.RpcUnPersistRespond>) responseObserver);
          break;
        // Reached only if an id is bound in bindService without a case here; throwing
        // AssertionError makes that mismatch show up on the first call.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point, used by the client-streaming and bidi interfaces. The service has no
     * streaming methods, so every id falls to the default.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The switch has only a default branch, so this method always throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies the protobuf descriptors that tools such as server reflection read through the schema
   * descriptor. The file descriptor comes from SparkVectorRpcProto, and the service is looked up
   * in it by the name "SparkDataManager".
   */
  private static abstract class SparkDataManagerBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    SparkDataManagerBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Delegates to the outer proto class, which holds the parsed file descriptor.
      return com.garralin.atlas.data.vector.spark.common.rpc.SparkVectorRpcProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file has no service with this exact name, and
      // getMethodDescriptor below would then throw when it uses that null result.
      return getFileDescriptor().findServiceByName("SparkDataManager");
    }
  }

  /**
   * Schema supplier for the service as a whole; getServiceDescriptor attaches it. It adds nothing
   * to the base class.
   */
  private static final class SparkDataManagerFileDescriptorSupplier
      extends SparkDataManagerBaseDescriptorSupplier {
    SparkDataManagerFileDescriptorSupplier() {}
  }

  /**
   * Schema supplier for a single method, attached in each descriptor getter. It keeps only the
   * method name and resolves the protobuf method descriptor each time it is asked.
   */
  private static final class SparkDataManagerMethodDescriptorSupplier
      extends SparkDataManagerBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The plain method name, such as "DescData", without the service prefix.
     */
    private final java.lang.String methodName;

    SparkDataManagerMethodDescriptorSupplier(java.lang.String methodName) {
      // Stores the name unchecked; a name the service does not define only shows up later, when
      // getMethodDescriptor returns null.
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks the method up in the service descriptor by name.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the combined service descriptor, filled on first use by the same double-checked
   * pattern as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor from SERVICE_NAME and all eleven method descriptors; bindService calls
   * it to define the server-side service.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // One read of the volatile field for the fast path.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SparkDataManagerGrpc.class) {
        // Rereads under the lock in case another thread has already built and published the
        // descriptor.
        result = serviceDescriptor;
        if (result == null) {
          // The addMethod arguments call the method getters while this thread already holds the
          // class monitor. That is allowed because Java monitors are reentrant, so a getter that
          // still has to build its descriptor takes the same lock again without deadlock.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new SparkDataManagerFileDescriptorSupplier())
              .addMethod(getLoadVectorDataMethod())
              .addMethod(getSaveVectorDataMethod())
              .addMethod(getLoadGraphDataMethod())
              .addMethod(getSaveGraphDataMethod())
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
    // Returns the single cached service descriptor; after the first call every caller gets the
    // same object.
    return result;
  }
}
