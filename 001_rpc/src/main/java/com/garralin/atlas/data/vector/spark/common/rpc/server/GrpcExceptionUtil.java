/*
 * Turns server-side throwables into a gRPC INTERNAL status whose binary trailer holds a
 * Java-serialized exception, and turns such a status back into a throwable on the client.
 * wrapException writes the trailer under EXCEPTION_KEY, and unwrapException reads it back, loading
 * only class names that isAllowedClass accepts. throwException rethrows any throwable as
 * unchecked, decoding a StatusRuntimeException first.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.server;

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

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcExceptionUtil {
    private static final Logger logger = LoggerFactory.getLogger(GrpcExceptionUtil.class);

    /**
     * The -bin suffix makes gRPC carry the value as raw bytes, so the serialized data need not be
     * ASCII.
     */
    public static final Metadata.Key<byte[]> EXCEPTION_KEY =Metadata.Key.of("exception-bin", Metadata.BINARY_BYTE_MARSHALLER);

    public static StatusRuntimeException wrapException(Throwable throwable){
        //异常序列化。不能直接将异常信息写入status。因为Metadata不支持kv非ASCII字符。
        // 所以只能将异常事先进行序列化。同时，因为此异常需要进行grpc 网络传输。因此整个异常对象还需要满足序列化。
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try(ObjectOutputStream oos = new ObjectOutputStream(bos)){
            Throwable serializerException;
            // Only a new AtlasRpcServerException with a message and stack trace is serialized, so
            // the original exception and its cause chain never have to be serializable.
            if(throwable instanceof GSparkException || throwable instanceof UnCatchException){
                serializerException = new AtlasRpcServerException(throwable.getMessage(), throwable.getStackTrace());
            }else {
                // Other throwables report their deepest cause: a wrapper around an IOException
                // sends the IOException's stack, and with no cause the throwable's own stack is
                // used.
                Throwable rootCause = ExceptionUtils.getRootCause(throwable);
                serializerException = new AtlasRpcServerException(ExceptionUtils.getRootCauseMessage(throwable),(rootCause != null ? rootCause : throwable).getStackTrace());
            }
            oos.writeObject(serializerException);
            //将异常信息写入Status里
            Metadata metadata = new Metadata();
            metadata.put(EXCEPTION_KEY, Arrays.copyOfRange(bos.toByteArray(),0,bos.size()));
            return Status.INTERNAL.asRuntimeException(metadata);
        }catch (IOException e){
            logger.error("无法向客户端发送失败请求!");
            // If serialization fails, the client gets an INTERNAL status with no trailer, which
            // unwrapException returns unchanged.
            return Status.INTERNAL.withCause(e).asRuntimeException();
        }
    }

    public static Throwable unwrapException(StatusRuntimeException sre){
        Metadata trailers=sre.getTrailers();
        if(trailers!=null&&trailers.containsKey(EXCEPTION_KEY)&&trailers.get(EXCEPTION_KEY)!=null){
            byte[] bytes=trailers.get(EXCEPTION_KEY);
            try(ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes,0, bytes.length)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Every class descriptor in the stream, including nested ones such as the
                    // stack trace element array, is checked before loading; a rejected name aborts
                    // the whole read.
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "class not allowed");
                    }
                    return super.resolveClass(desc);
                }
            }) {
                return (Throwable) objectInputStream.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // Stream and class-resolution failures surface as IoException, with the original
                // error attached as suppressed.
                IoException ioException = new IoException("读取服务端错误失败!", Thread.currentThread(), 3);
                ioException.addSuppressed(e);
                throw ioException;
            }
        }
        return sre;
    }

    /**
     * Accepts names under java. or com.garralin.atlas.; array names are first reduced to their
     * element type, so "[Ljava.lang.StackTraceElement;" becomes java.lang.StackTraceElement, while
     * a primitive array such as "[[I" leaves one letter and is accepted.
     */
    private static boolean isAllowedClass(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.") || n.startsWith("com.garralin.atlas.");
    }

    /**
     * Never returns normally: runtime exceptions are rethrown as they are, a
     * StatusRuntimeException is decoded through unwrapException first, and checked throwables are
     * wrapped, keeping their message and stack trace.
     */
    public static void throwException(Throwable throwable){
        if(throwable instanceof GSparkException){
            throw (RuntimeException)throwable;
        }else if(throwable instanceof StatusRuntimeException){
            Throwable nt = unwrapException((StatusRuntimeException)throwable);
            if(nt instanceof  RuntimeException){
                throw (RuntimeException)nt;
            }else {
                throw new AtlasRpcServerException(nt.getMessage(), nt.getStackTrace());
            }
        }else if(throwable instanceof RuntimeException){
            throw (RuntimeException)throwable;
        }else {
            throw new AtlasRpcServerException(throwable.getMessage(), throwable.getStackTrace());
        }
    }
}
