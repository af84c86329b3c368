package com.garralin.atlas.data.vector.spark.common.rpc;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by RpcShowDataRespond and its Builder, so code can read dataTags from
 * either one without building a message. Lists returned through it should be treated as
 * unmodifiable.
 */
public interface RpcShowDataRespondOrBuilder extends
        // @@protoc_insertion_point(interface_extends:rpc.RpcShowDataRespond)
        MessageOrBuilder {

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    List<AtlasRpcDataTag>
    getDataTagsList();

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    AtlasRpcDataTag getDataTags(int index);

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    int getDataTagsCount();

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    List<? extends AtlasRpcDataTagOrBuilder>
    getDataTagsOrBuilderList();

    /**
     * <pre>
     * 数据标记列表
     * </pre>
     *
     * <code>repeated .rpc.AtlasRpcDataTag dataTags = 1;</code>
     */
    AtlasRpcDataTagOrBuilder getDataTagsOrBuilder(
            int index);
}
