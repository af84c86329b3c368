/*
 * Converts server-side exceptions to gRPC statuses and back. wrapException uses Java serialization
 * to write a replacement AtlasRpcServerException into the binary trailer of an INTERNAL status.
 * unwrapException reads that trailer on the client and limits deserialization to throwables,
 * primitives, boxed values, strings, stack trace elements and a few list classes. throwException
 * then rethrows whatever results as an unchecked exception.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.common;

import com.garralin.atlas.common.error.GSparkException;
import com.garralin.atlas.common.error.IoException;
import com.garralin.atlas.common.error.UnCatchException;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcExceptionUtil {

  private static final Logger logger = LoggerFactory.getLogger(GrpcExceptionUtil.class);

  /**
   * gRPC requires binary metadata key names to end in -bin; the byte marshaller passes the
   * serialized bytes through unchanged.
   */
  public static final Metadata.Key<byte[]> EXCEPTION_KEY =
      Metadata.Key.of("exception-bin", Metadata.BINARY_BYTE_MARSHALLER);

  /**
   * Exact class names accepted in addition to primitives and Throwable subtypes; the list classes
   * let the list fields inside serialized throwables be read back.
   */
  private static final Set<String> ALLOWED_CLASS_NAMES = new HashSet<>(Arrays.asList(
      "java.lang.String", "java.lang.StackTraceElement", "java.lang.Number",
      "java.lang.Boolean", "java.lang.Character", "java.lang.Byte", "java.lang.Short",
      "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
      "java.util.ArrayList", "java.util.Collections$EmptyList",
      "java.util.Collections$UnmodifiableCollection", "java.util.Collections$UnmodifiableList",
      "java.util.Collections$UnmodifiableRandomAccessList"));

  private static boolean isAllowedClass(Class<?> cls) {
    // Arrays are judged by their innermost component type, so StackTraceElement[] or int[][] are
    // accepted.
    while (cls.isArray()) {
      cls = cls.getComponentType();
    }
    return cls.isPrimitive() || Throwable.class.isAssignableFrom(cls)
        || ALLOWED_CLASS_NAMES.contains(cls.getName());
  }

  /**
   * 实现对异常的封装
   *
   * @param throwable 捕获到的异常信息
   * @return 异常信息
   */
  public static StatusRuntimeException wrapException(Throwable throwable) {
    // 绑定exception-bin
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    Throwable serializerException;
    try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
      // Project exceptions keep their own message and trace. Anything else is reduced to its root
      // cause, e.g. a RuntimeException wrapping IOException("disk") yields the message
      // "IOException: disk" with that IOException attached as the cause.
      if (throwable instanceof GSparkException || throwable instanceof UnCatchException) {
        serializerException = new AtlasRpcServerException(throwable.getMessage(), throwable.getStackTrace());
      } else {
        serializerException = new AtlasRpcServerException(ExceptionUtils.getRootCauseMessage(throwable), ExceptionUtils.getRootCause(throwable));
      }

      oos.writeObject(serializerException);
      // 包装grpc metadata
      Metadata metadata = new Metadata();
      metadata.put(EXCEPTION_KEY, Arrays.copyOfRange(bos.toByteArray(), 0, bos.size()));
      // The status has no description; the exception travels only in the trailer.
      return Status.INTERNAL.asRuntimeException(metadata);
    } catch (IOException e1) {
      logger.error("无法向客户端发送失败请求!");
      // The trailer is absent here, so unwrapException on the client returns this status
      // unchanged.
      return Status.INTERNAL.withCause(e1).asRuntimeException();
    }
  }

  public static Throwable unwrapException(StatusRuntimeException sre) {
    Metadata trailers = sre.getTrailers();
    if (trailers != null && trailers.containsKey(EXCEPTION_KEY)) {
      if (trailers.get(EXCEPTION_KEY) != null) {
        byte[] bytes = trailers.get(EXCEPTION_KEY);
        try (ObjectInputStream oin =
                 new ObjectInputStream(new ByteArrayInputStream(bytes, 0, bytes.length)) {
                   @Override
                   protected Class<?> resolveClass(ObjectStreamClass desc)
                       throws IOException, ClassNotFoundException {
                     // This runs for each class descriptor in the stream, so a disallowed class
                     // ends the read before any instance of it is built.
                     Class<?> cls = super.resolveClass(desc);
                     if (!isAllowedClass(cls)) {
                       throw new InvalidClassException(desc.getName(), "class not allowed");
                     }
                     return cls;
                   }
                 }) {
          Object exception = oin.readObject();
          return (Throwable) exception;
        } catch (IOException | ClassNotFoundException e) {
          // Read and class errors surface as an IoException instead of returning the status.
          throw new IoException(
              "读取服务端错误失败!", Thread.currentThread(), 3);
        }
      } else {
        // Without a usable trailer, the status exception itself is returned.
        return sre;
      }
    } else {
      return sre;
    }
  }

  /**
   * Always throws. GSparkException and other runtime exceptions are rethrown as they are, a
   * StatusRuntimeException is first unwrapped from its trailer, and checked throwables are
   * replaced by an AtlasRpcServerException that keeps their message and stack trace.
   */
  public static void throwException(Throwable throwable) {
    if (throwable instanceof GSparkException) {
      throw (RuntimeException) throwable;
    } else {
      if (throwable instanceof StatusRuntimeException) {
        Throwable nt = unwrapException((StatusRuntimeException) throwable);
        if (nt instanceof RuntimeException) {
          throw (RuntimeException) nt;
        } else {
          // A checked result from the trailer keeps only its message and stack trace.
          throw new AtlasRpcServerException(nt.getMessage(), nt.getStackTrace());
        }
      } else {
        if (throwable instanceof RuntimeException) {
          throw (RuntimeException) throwable;
        } else {
          throw new AtlasRpcServerException(throwable.getMessage(), throwable.getStackTrace());
        }
      }
    }
  }
}
