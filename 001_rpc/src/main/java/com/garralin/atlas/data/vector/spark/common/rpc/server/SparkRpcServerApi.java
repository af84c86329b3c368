/*
 * Builds one Netty-based gRPC server hosting three service implementations, with every call run on
 * a caller-supplied executor. The public constructors only pick the binding, either a host address
 * or a port on all interfaces, and pass the builder on. Callers start it once and later stop it.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.server;

import com.garralin.atlas.data.vector.spark.common.rpc.client.SparkRpcClientApi;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gRPC server of the three Spark services; calls run on the given executor.
 */
public class SparkRpcServerApi {
    private static final Logger logger = LoggerFactory.getLogger(SparkRpcServerApi.class);

    private final Server server;

    public SparkRpcServerApi(String address, int port, ExecutorService rpcServerPool) {
        this(NettyServerBuilder.forAddress(new InetSocketAddress(address, port)), rpcServerPool);
    }

    public SparkRpcServerApi(int port, ExecutorService rpcServerPool) {
        this(NettyServerBuilder.forPort(port), rpcServerPool);
    }

    /**
     * Both public constructors end here, so the executor, the metadata size cap (shared with the
     * client code) and the services are the same for either binding.
     */
    private SparkRpcServerApi(NettyServerBuilder serverBuilder, ExecutorService rpcServerPool) {
        server = serverBuilder
                .executor(rpcServerPool)
                .maxInboundMetadataSize(SparkRpcClientApi.MAX_INBOUND_METADATA_SIZE)
                .addService(new SparkRpcServices.SparkDataManagerService())
                .addService(new SparkRpcServices.SparkVectorProcessService())
                .addService(new SparkRpcServices.AtlasBaseOpService())
                .build();
    }

    public void start() throws IOException {
        server.start();
        logger.info("启动rpc服务, 端口:" + server.getPort());
    }

    public void stop() throws InterruptedException {
        // Waits at most three seconds and does not force unfinished calls to end.
        server.shutdown().awaitTermination(3, TimeUnit.SECONDS);
    }
}
