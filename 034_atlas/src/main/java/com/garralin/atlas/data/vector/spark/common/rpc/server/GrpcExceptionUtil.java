/*
 * Turns a failed gRPC call back into a Java exception on the client side. A server can put a
 * Java-serialized Throwable into the call's trailers under the binary key exception-bin.
 * unwrapException reads it back, and throwException always throws: RuntimeExceptions as they are,
 * anything else wrapped in AtlasRpcServerException with its message and stack trace.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.server;

import io.grpc.Metadata;
import io.grpc.StatusRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcExceptionUtil {
    private static final Logger logger = LoggerFactory.getLogger(GrpcExceptionUtil.class);

    public static final Metadata.Key<byte[]> EXCEPTION_KEY =
            Metadata.Key.of("exception-bin", Metadata.BINARY_BYTE_MARSHALLER);

    // Besides Throwable subclasses, the classes a serialized Throwable holds: its stack trace and its suppressed list
    private static final Set<String> ALLOWED_CLASS_NAMES = new HashSet<>(Arrays.asList("java.lang.StackTraceElement",
            "java.util.ArrayList", "java.util.Collections$EmptyList", "java.util.Collections$UnmodifiableList",
            "java.util.Collections$UnmodifiableCollection"));

    public static Throwable unwrapException(StatusRuntimeException sre) {
        Metadata trailers = sre.getTrailers();
        // Without this payload the status exception itself is returned, so callers still get an
        // exception.
        if (trailers != null && trailers.containsKey(EXCEPTION_KEY) && trailers.get(EXCEPTION_KEY) != null) {
            byte[] bytes = trailers.get(EXCEPTION_KEY);

            // The server serializes the original exception into the trailers
            try (ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(bytes, 0, bytes.length)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> cls = super.resolveClass(desc);
                    Class<?> type = cls;
                    // Arrays are judged by their element type, so StackTraceElement[] passes
                    // because StackTraceElement does.
                    while (type.isArray()) {
                        type = type.getComponentType();
                    }
                    // Any other class stops reading with InvalidClassException, which the catch
                    // below turns into AtlasRpcServerException.
                    if (!Throwable.class.isAssignableFrom(type) && !ALLOWED_CLASS_NAMES.contains(type.getName())) {
                        throw new InvalidClassException(desc.getName(), "class not allowed");
                    }
                    return cls;
                }
            }) {
                Object exception = oin.readObject();
                return (Throwable) exception;
            } catch (IOException | ClassNotFoundException e) {
                throw new AtlasRpcServerException("读取服务端错误失败!");
            }
        } else {
            return sre;
        }
    }

    public static void throwException(Throwable throwable) {
        // A status exception with no payload comes back from unwrapException as itself, a
        // RuntimeException, and is rethrown unchanged.
        if (throwable instanceof StatusRuntimeException) {
            Throwable nt = unwrapException((StatusRuntimeException) throwable);
            if (nt instanceof RuntimeException) {
                throw (RuntimeException) nt;
            } else {
                throw new AtlasRpcServerException(nt.getMessage(), nt.getStackTrace());
            }
        }else if(throwable instanceof RuntimeException){
            throw (RuntimeException) throwable;
        }else {
            throw new AtlasRpcServerException(throwable.getMessage(), throwable.getStackTrace());
        }
    }
}
