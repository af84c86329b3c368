/*
 * Unchecked exception that is serialized into gRPC trailers; the message-and-trace constructor
 * copies another exception's message and stack trace onto a new instance without its type or
 * cause.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.common;

public class AtlasRpcServerException extends RuntimeException {

  public AtlasRpcServerException() {
    super();
  }

  public AtlasRpcServerException(String message) {
    super(message);
  }

  public AtlasRpcServerException(String message, StackTraceElement[] elements) {
    super(message);
    super.setStackTrace(elements);
  }

  public AtlasRpcServerException(String message, Throwable cause) {
    super(message, cause);
  }

  public AtlasRpcServerException(Throwable cause) {
    super(cause);
  }
}
