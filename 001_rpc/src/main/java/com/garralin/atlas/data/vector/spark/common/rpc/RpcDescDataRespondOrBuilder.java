package com.garralin.atlas.data.vector.spark.common.rpc;

public interface RpcDescDataRespondOrBuilder extends
    // @@protoc_insertion_point(interface_extends:rpc.RpcDescDataRespond)
    com.google.protobuf.MessageOrBuilder {

    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    java.util.List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo>
    getFieldInfoList();
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo getFieldInfo(int index);
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    int getFieldInfoCount();
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    java.util.List<? extends com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder>
    getFieldInfoOrBuilderList();
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder getFieldInfoOrBuilder(
        int index);

    /**
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    int getDataDescCount();
    /**
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    boolean containsDataDesc(
        java.lang.String key);
    /**
     * Use {@link #getDataDescMap()} instead.
     */
    @java.lang.Deprecated
    java.util.Map<java.lang.String, java.lang.String>
    getDataDesc();
    /**
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    java.util.Map<java.lang.String, java.lang.String>
    getDataDescMap();
    /**
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    java.lang.String getDataDescOrDefault(
        java.lang.String key,
        java.lang.String defaultValue);
    /**
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    java.lang.String getDataDescOrThrow(
        java.lang.String key);
}
