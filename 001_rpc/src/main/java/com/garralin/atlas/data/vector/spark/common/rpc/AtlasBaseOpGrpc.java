/*
 * Provides the client and server bindings for a gRPC service named rpc.AtlasBaseOp with four unary
 * calls: startMonitorTask takes an EnvInfo, while startJob, finishJob and getResponse take an
 * AtlasJobInfo, and every call returns an RpcAtlasBaseOpRespons. Each method descriptor is built
 * lazily and cached in a volatile static field, and stubs, the server binding and the service
 * descriptor all read it through its getter, so they share one instance per call. Clients wrap a
 * Channel in an async, blocking or future stub. Servers subclass AtlasBaseOpImplBase and register
 * it, and bindService then routes incoming calls through MethodHandlers by integer id.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Static holder for the service's descriptors, stub factories and server base class; it carries no
 * state of its own apart from the cached descriptors.
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class AtlasBaseOpGrpc {

    /**
     * The private constructor blocks instantiation, so every member is reached statically.
     */
    private AtlasBaseOpGrpc() {}

    /**
     * Used in the RpcMethod annotations and in getServiceDescriptor. Each getter passes the same
     * "rpc.AtlasBaseOp" text to generateFullMethodName as a separate literal, so a rename has to
     * change both places or the names stop matching.
     */
    public static final String SERVICE_NAME = "rpc.AtlasBaseOp";

    // Static method descriptors that strictly reflect the proto.
    private static volatile io.grpc.MethodDescriptor<EnvInfo,
            RpcAtlasBaseOpRespons> getStartMonitorTaskMethod;

    /**
     * Returns the shared descriptor for startMonitorTask, creating it on first use; the annotation
     * repeats the same name, types and unary kind for tools that read it.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "startMonitorTask",
            requestType = EnvInfo.class,
            responseType = RpcAtlasBaseOpRespons.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<EnvInfo,
            RpcAtlasBaseOpRespons> getStartMonitorTaskMethod() {
        // Reading the volatile field once into a local means the fast path costs a single volatile
        // read when the descriptor already exists.
        io.grpc.MethodDescriptor<EnvInfo, RpcAtlasBaseOpRespons> getStartMonitorTaskMethod;
        // Double-checked locking: the lock is taken only while the field is still null, which
        // keeps later calls lock-free.
        if ((getStartMonitorTaskMethod = AtlasBaseOpGrpc.getStartMonitorTaskMethod) == null) {
            synchronized (AtlasBaseOpGrpc.class) {
                // Checked again under the lock because another thread may have built and published
                // the descriptor between the first check and acquiring the monitor; without this a
                // second, distinct descriptor could replace the first.
                if ((getStartMonitorTaskMethod = AtlasBaseOpGrpc.getStartMonitorTaskMethod) == null) {
                    // The chained assignment publishes the finished descriptor through the
                    // volatile field and also keeps it in the local for the return. The full name
                    // comes out as "rpc.AtlasBaseOp/startMonitorTask". The marshallers use each
                    // message's default instance as the prototype for parsing bytes, and the
                    // descriptor is marked for local tracing sampling.
                    AtlasBaseOpGrpc.getStartMonitorTaskMethod = getStartMonitorTaskMethod =
                            io.grpc.MethodDescriptor.<EnvInfo, RpcAtlasBaseOpRespons>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(generateFullMethodName(
                                            "rpc.AtlasBaseOp", "startMonitorTask"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            EnvInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            RpcAtlasBaseOpRespons.getDefaultInstance()))
                                    .setSchemaDescriptor(
                                            new AtlasBaseOpMethodDescriptorSupplier("startMonitorTask"))
                                    .build();
                }
            }
        }
        // Returns the local rather than rereading the field, so the caller gets exactly the
        // instance checked or built above.
        return getStartMonitorTaskMethod;
    }

    /**
     * Cache for the startJob descriptor, filled once by getStartJobMethod; volatile so a fully
     * built descriptor becomes visible to other threads.
     */
    private static volatile io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getStartJobMethod;

    /**
     * Same lazy, locked construction as startMonitorTask, but the request marshaller is for
     * AtlasJobInfo and the full name ends in "/startJob".
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "startJob",
            requestType = AtlasJobInfo.class,
            responseType = RpcAtlasBaseOpRespons.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getStartJobMethod() {
        io.grpc.MethodDescriptor<AtlasJobInfo, RpcAtlasBaseOpRespons> getStartJobMethod;
        // The first unlocked check keeps repeat calls from synchronizing on the class.
        if ((getStartJobMethod = AtlasBaseOpGrpc.getStartJobMethod) == null) {
            synchronized (AtlasBaseOpGrpc.class) {
                if ((getStartJobMethod = AtlasBaseOpGrpc.getStartJobMethod) == null) {
                    // Built under the class lock, the same monitor that getServiceDescriptor uses,
                    // so building the service descriptor and building this method descriptor never
                    // race.
                    AtlasBaseOpGrpc.getStartJobMethod = getStartJobMethod =
                            io.grpc.MethodDescriptor.<AtlasJobInfo, RpcAtlasBaseOpRespons>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(generateFullMethodName(
                                            "rpc.AtlasBaseOp", "startJob"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            AtlasJobInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            RpcAtlasBaseOpRespons.getDefaultInstance()))
                                    .setSchemaDescriptor(
                                            new AtlasBaseOpMethodDescriptorSupplier("startJob"))
                                    .build();
                }
            }
        }
        return getStartJobMethod;
    }

    /**
     * Cache for the finishJob descriptor; the request and response types are the same as startJob,
     * and only the method name differs.
     */
    private static volatile io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getFinishJobMethod;

    /**
     * Lazily builds the finishJob descriptor. Its full name is "rpc.AtlasBaseOp/finishJob", and
     * the schema supplier looks up "finishJob" in the proto file.
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "finishJob",
            requestType = AtlasJobInfo.class,
            responseType = RpcAtlasBaseOpRespons.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getFinishJobMethod() {
        io.grpc.MethodDescriptor<AtlasJobInfo, RpcAtlasBaseOpRespons> getFinishJobMethod;
        // Null means the descriptor has not been built yet; any non-null value is final and is
        // returned directly.
        if ((getFinishJobMethod = AtlasBaseOpGrpc.getFinishJobMethod) == null) {
            synchronized (AtlasBaseOpGrpc.class) {
                if ((getFinishJobMethod = AtlasBaseOpGrpc.getFinishJobMethod) == null) {
                    AtlasBaseOpGrpc.getFinishJobMethod = getFinishJobMethod =
                            io.grpc.MethodDescriptor.<AtlasJobInfo, RpcAtlasBaseOpRespons>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(generateFullMethodName(
                                            "rpc.AtlasBaseOp", "finishJob"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            AtlasJobInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            RpcAtlasBaseOpRespons.getDefaultInstance()))
                                    .setSchemaDescriptor(
                                            new AtlasBaseOpMethodDescriptorSupplier("finishJob"))
                                    .build();
                }
            }
        }
        return getFinishJobMethod;
    }

    /**
     * Cache for the getResponse descriptor. The getter is named getGetResponseMethod because the
     * call itself is named getResponse.
     */
    private static volatile io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getGetResponseMethod;

    /**
     * Lazily builds the getResponse descriptor in the same way, taking an AtlasJobInfo request,
     * with the full name "rpc.AtlasBaseOp/getResponse".
     */
    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "getResponse",
            requestType = AtlasJobInfo.class,
            responseType = RpcAtlasBaseOpRespons.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<AtlasJobInfo,
            RpcAtlasBaseOpRespons> getGetResponseMethod() {
        io.grpc.MethodDescriptor<AtlasJobInfo, RpcAtlasBaseOpRespons> getGetResponseMethod;
        if ((getGetResponseMethod = AtlasBaseOpGrpc.getGetResponseMethod) == null) {
            synchronized (AtlasBaseOpGrpc.class) {
                // Rechecked inside the lock so that at most one descriptor for getResponse is ever
                // published.
                if ((getGetResponseMethod = AtlasBaseOpGrpc.getGetResponseMethod) == null) {
                    AtlasBaseOpGrpc.getGetResponseMethod = getGetResponseMethod =
                            io.grpc.MethodDescriptor.<AtlasJobInfo, RpcAtlasBaseOpRespons>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(generateFullMethodName(
                                            "rpc.AtlasBaseOp", "getResponse"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            AtlasJobInfo.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                                            RpcAtlasBaseOpRespons.getDefaultInstance()))
                                    .setSchemaDescriptor(
                                            new AtlasBaseOpMethodDescriptorSupplier("getResponse"))
                                    .build();
                }
            }
        }
        return getGetResponseMethod;
    }

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static AtlasBaseOpStub newStub(io.grpc.Channel channel) {
        // The factory lets the library's static newStub create the concrete stub type through its
        // private constructor, starting from default CallOptions.
        io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpStub>() {
                    @java.lang.Override
                    public AtlasBaseOpStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
                        return new AtlasBaseOpStub(channel, callOptions);
                    }
                };
        // AbstractStub.newStub calls the factory above with the given channel; later with-style
        // copies go through build instead.
        return AtlasBaseOpStub.newStub(factory, channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static AtlasBaseOpBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // Same factory approach as newStub, producing stubs whose calls hold the calling thread
        // until a reply arrives.
        io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpBlockingStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpBlockingStub>() {
                    @java.lang.Override
                    public AtlasBaseOpBlockingStub newStub(io.grpc.Channel channel,
                                                           io.grpc.CallOptions callOptions) {
                        return new AtlasBaseOpBlockingStub(channel, callOptions);
                    }
                };
        // The resulting stub has no deadline unless the caller sets one with withDeadline or
        // withDeadlineAfter on the returned instance.
        return AtlasBaseOpBlockingStub.newStub(factory, channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static AtlasBaseOpFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // Same factory approach, producing stubs whose calls return a ListenableFuture right away.
        io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpFutureStub> factory =
                new io.grpc.stub.AbstractStub.StubFactory<AtlasBaseOpFutureStub>() {
                    @java.lang.Override
                    public AtlasBaseOpFutureStub newStub(io.grpc.Channel channel,
                                                         io.grpc.CallOptions callOptions) {
                        return new AtlasBaseOpFutureStub(channel, callOptions);
                    }
                };
        // Each call on this stub opens a new ClientCall on the channel, so one stub can be shared
        // across many requests.
        return AtlasBaseOpFutureStub.newStub(factory, channel);
    }

    /**
     * Server side. A service implementation extends this class and overrides the calls it
     * supports. Any call left alone still answers, but with an UNIMPLEMENTED status rather than a
     * result.
     */
    public static abstract class AtlasBaseOpImplBase implements io.grpc.BindableService {

        /**
         * Default handler: closes the call with UNIMPLEMENTED through the observer, so a client
         * sees a status error instead of waiting indefinitely.
         */
        public void startMonitorTask(EnvInfo request,
                                     io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnimplementedUnaryCall(getStartMonitorTaskMethod(), responseObserver);
        }

        /**
         * An override has to finish the call through responseObserver, either onNext then
         * onCompleted, or onError, or the client's call never completes.
         */
        public void startJob(AtlasJobInfo request,
                             io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnimplementedUnaryCall(getStartJobMethod(), responseObserver);
        }

        public void finishJob(AtlasJobInfo request,
                              io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnimplementedUnaryCall(getFinishJobMethod(), responseObserver);
        }

        public void getResponse(AtlasJobInfo request,
                                io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnimplementedUnaryCall(getGetResponseMethod(), responseObserver);
        }

        /**
         * Final, so subclasses cannot change the routing. It registers each of the four
         * descriptors with a MethodHandlers that carries this instance and a METHODID constant.
         * The descriptor and the id on each entry must name the same call, or requests reach the
         * wrong handler.
         */
        @java.lang.Override
        public final io.grpc.ServerServiceDefinition bindService() {
            // Built on getServiceDescriptor, so the method set registered here has to equal the
            // set listed there.
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            getStartMonitorTaskMethod(),
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            EnvInfo,
                                            RpcAtlasBaseOpRespons>(
                                            this, METHODID_START_MONITOR_TASK)))
                    .addMethod(
                            getStartJobMethod(),
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            AtlasJobInfo,
                                            RpcAtlasBaseOpRespons>(
                                            this, METHODID_START_JOB)))
                    .addMethod(
                            getFinishJobMethod(),
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            AtlasJobInfo,
                                            RpcAtlasBaseOpRespons>(
                                            this, METHODID_FINISH_JOB)))
                    .addMethod(
                            getGetResponseMethod(),
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            AtlasJobInfo,
                                            RpcAtlasBaseOpRespons>(
                                            this, METHODID_GET_RESPONSE)))
                    .build();
        }
    }

    /**
     * Async client stub. Each call returns at once and delivers the reply or the error to the
     * given StreamObserver on a gRPC thread.
     */
    public static final class AtlasBaseOpStub extends io.grpc.stub.AbstractAsyncStub<AtlasBaseOpStub> {
        private AtlasBaseOpStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Called by AbstractStub when a copy is made with changed options, for example
         * withDeadlineAfter, so every copy keeps this concrete type.
         */
        @java.lang.Override
        protected AtlasBaseOpStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new AtlasBaseOpStub(channel, callOptions);
        }

        /**
         * Opens a new call with this stub's current CallOptions and sends the single request. The
         * observer receives one onNext then onCompleted, or a single onError.
         */
        public void startMonitorTask(EnvInfo request,
                                     io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(getStartMonitorTaskMethod(), getCallOptions()), request, responseObserver);
        }

        /**
         * Same async pattern, using the startJob descriptor with an AtlasJobInfo request.
         */
        public void startJob(AtlasJobInfo request,
                             io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(getStartJobMethod(), getCallOptions()), request, responseObserver);
        }

        public void finishJob(AtlasJobInfo request,
                              io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(getFinishJobMethod(), getCallOptions()), request, responseObserver);
        }

        public void getResponse(AtlasJobInfo request,
                                io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(getGetResponseMethod(), getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client stub. Each call holds the calling thread until the server replies, and
     * failures come back as a thrown StatusRuntimeException.
     */
    public static final class AtlasBaseOpBlockingStub extends io.grpc.stub.AbstractBlockingStub<AtlasBaseOpBlockingStub> {
        private AtlasBaseOpBlockingStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Keeps option-changed copies as the blocking type.
         */
        @java.lang.Override
        protected AtlasBaseOpBlockingStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new AtlasBaseOpBlockingStub(channel, callOptions);
        }

        /**
         * blockingUnaryCall opens the call, sends the request and waits for the one response; a
         * non-OK status ends in an exception rather than a null return.
         */
        public RpcAtlasBaseOpRespons startMonitorTask(EnvInfo request) {
            return blockingUnaryCall(
                    getChannel(), getStartMonitorTaskMethod(), getCallOptions(), request);
        }

        public RpcAtlasBaseOpRespons startJob(AtlasJobInfo request) {
            return blockingUnaryCall(
                    getChannel(), getStartJobMethod(), getCallOptions(), request);
        }

        public RpcAtlasBaseOpRespons finishJob(AtlasJobInfo request) {
            return blockingUnaryCall(
                    getChannel(), getFinishJobMethod(), getCallOptions(), request);
        }

        /**
         * Blocking form of getResponse; it carries the stub's CallOptions, such as a deadline set
         * earlier.
         */
        public RpcAtlasBaseOpRespons getResponse(AtlasJobInfo request) {
            return blockingUnaryCall(
                    getChannel(), getGetResponseMethod(), getCallOptions(), request);
        }
    }

    /**
     * Future client stub. Each call returns a ListenableFuture that finishes with the response, or
     * fails with the call's status.
     */
    public static final class AtlasBaseOpFutureStub extends io.grpc.stub.AbstractFutureStub<AtlasBaseOpFutureStub> {
        private AtlasBaseOpFutureStub(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Keeps option-changed copies as the future type.
         */
        @java.lang.Override
        protected AtlasBaseOpFutureStub build(
                io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
            return new AtlasBaseOpFutureStub(channel, callOptions);
        }

        /**
         * Starts the call and returns immediately; canceling the returned future cancels the
         * underlying call.
         */
        public com.google.common.util.concurrent.ListenableFuture<RpcAtlasBaseOpRespons> startMonitorTask(
                EnvInfo request) {
            return futureUnaryCall(
                    getChannel().newCall(getStartMonitorTaskMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<RpcAtlasBaseOpRespons> startJob(
                AtlasJobInfo request) {
            return futureUnaryCall(
                    getChannel().newCall(getStartJobMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<RpcAtlasBaseOpRespons> finishJob(
                AtlasJobInfo request) {
            return futureUnaryCall(
                    getChannel().newCall(getFinishJobMethod(), getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<RpcAtlasBaseOpRespons> getResponse(
                AtlasJobInfo request) {
            return futureUnaryCall(
                    getChannel().newCall(getGetResponseMethod(), getCallOptions()), request);
        }
    }

    /**
     * Routing ids used by MethodHandlers.invoke. Each value must be unique and must match a case
     * in that switch, or dispatch falls through to the AssertionError.
     */
    private static final int METHODID_START_MONITOR_TASK = 0;
    private static final int METHODID_START_JOB = 1;
    private static final int METHODID_FINISH_JOB = 2;
    private static final int METHODID_GET_RESPONSE = 3;

    /**
     * One handler object per registered call. It implements all four ServerCalls method shapes,
     * but bindService wraps each one with asyncUnaryCall, so only the unary invoke is reached.
     */
    private static final class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        /**
         * The service instance that bindService was called on; every call it routes goes to this
         * object.
         */
        private final AtlasBaseOpImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(AtlasBaseOpImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * Casts the request and observer back to the concrete types for the call selected by
         * methodId. The casts hold because bindService pairs each id with the descriptor whose
         * marshallers produce those types.
         */
        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                case METHODID_START_MONITOR_TASK:
                    serviceImpl.startMonitorTask((EnvInfo) request,
                            (io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons>) responseObserver);
                    break;
                case METHODID_START_JOB:
                    serviceImpl.startJob((AtlasJobInfo) request,
                            (io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons>) responseObserver);
                    break;
                case METHODID_FINISH_JOB:
                    serviceImpl.finishJob((AtlasJobInfo) request,
                            (io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons>) responseObserver);
                    break;
                case METHODID_GET_RESPONSE:
                    serviceImpl.getResponse((AtlasJobInfo) request,
                            (io.grpc.stub.StreamObserver<RpcAtlasBaseOpRespons>) responseObserver);
                    break;
                // Reached only for an id that bindService never registers, so any hit here means
                // the ids and cases are out of step.
                default:
                    throw new AssertionError();
            }
        }

        /**
         * Entry point for client- and bidirectional-streaming calls. None of the four calls
         * streams, so every id falls to the default and throws.
         */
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
     * Supplies the protobuf schema behind the service so that tools like reflection can read it.
     * Both subclasses get the file and service from SparkVectorRpcProto.
     */
    private static abstract class AtlasBaseOpBaseDescriptorSupplier
            implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
        AtlasBaseOpBaseDescriptorSupplier() {
        }

        @java.lang.Override
        public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
            // The file descriptor comes from the proto's outer class and describes every message
            // and service declared in that file.
            return SparkVectorRpcProto.getDescriptor();
        }

        @java.lang.Override
        public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
            // Looks up the short name "AtlasBaseOp", without the "rpc." package prefix that
            // SERVICE_NAME carries.
            return getFileDescriptor().findServiceByName("AtlasBaseOp");
        }
    }

    /**
     * Schema supplier for the service as a whole, attached in getServiceDescriptor; it adds
     * nothing to the base.
     */
    private static final class AtlasBaseOpFileDescriptorSupplier
            extends AtlasBaseOpBaseDescriptorSupplier {
        AtlasBaseOpFileDescriptorSupplier() {
        }
    }

    /**
     * Schema supplier for a single call, attached to each method descriptor under that call's
     * name.
     */
    private static final class AtlasBaseOpMethodDescriptorSupplier
            extends AtlasBaseOpBaseDescriptorSupplier
            implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
        /**
         * The name must match the method name in the proto service definition, or the lookup below
         * finds nothing.
         */
        private final String methodName;

        AtlasBaseOpMethodDescriptorSupplier(String methodName) {
            this.methodName = methodName;
        }

        @java.lang.Override
        public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
            // findMethodByName returns null when the service has no method with that name.
            return getServiceDescriptor().findMethodByName(methodName);
        }
    }

    /**
     * Cache for the whole-service descriptor, published once under the class lock like the method
     * descriptors.
     */
    private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

    /**
     * Returns the shared service descriptor, building it on first use from the four method
     * descriptors and the file schema supplier. bindService and server reflection both rely on it.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        io.grpc.ServiceDescriptor result = serviceDescriptor;
        // Uses the same double-checked locking as the method getters: an unlocked read first, then
        // a recheck once the class monitor is held.
        if (result == null) {
            synchronized (AtlasBaseOpGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // Calling the four getters here while holding the class lock is allowed
                    // because Java monitors are reentrant. Every method listed must use
                    // SERVICE_NAME as its service part, and the set must equal what bindService
                    // registers.
                    serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .setSchemaDescriptor(new AtlasBaseOpFileDescriptorSupplier())
                            .addMethod(getStartMonitorTaskMethod())
                            .addMethod(getStartJobMethod())
                            .addMethod(getFinishJobMethod())
                            .addMethod(getGetResponseMethod())
                            .build();
                }
            }
        }
        // Returns the local copy to avoid a second volatile read of the field.
        return result;
    }
}
