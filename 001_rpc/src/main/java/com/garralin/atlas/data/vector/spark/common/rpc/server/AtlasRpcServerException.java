/*
 * Unchecked exception that the gRPC helpers serialize to clients; the constructor taking stack
 * trace elements lets a new instance carry another throwable's stack without holding it as a
 * cause.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.server;

public class AtlasRpcServerException extends RuntimeException {

    public AtlasRpcServerException() {

    }

    public AtlasRpcServerException(String message) {
        super(message);
    }

    public AtlasRpcServerException(String message, StackTraceElement[] elements) {
        super(message);
        setStackTrace(elements);
    }

    public AtlasRpcServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public AtlasRpcServerException(Throwable cause) {
        super(cause);
    }
}
