/*
 * Contract for looking up a layer's storage metadata by an identity and for recording
 * memory-service data against an identity.
 */
package com.garralin.atlas.web.api.v2.dao;

import com.garralin.atlas.web.api.v2.domain.metadata.LayerMetadata;
import com.garralin.atlas.web.api.v2.domain.metadata.MemoryMetadata;

public interface MetadataDao {
    //获取图层的元数据信息
    LayerMetadata get(Object identity);
    //设置内存服务的相关数据
    boolean setMemory(String identity, MemoryMetadata memoryMetadata);
}
