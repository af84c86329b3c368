/*
 * Builds layer metadata by parsing the identity's text form as JSON into a map from storage kind
 * to lists of locations; memory data is not stored.
 */
package com.garralin.atlas.web.api.v2.dao.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.web.api.v2.dao.MetadataDao;
import com.garralin.atlas.web.api.v2.domain.metadata.LayerMetadata;
import com.garralin.atlas.web.api.v2.domain.metadata.MemoryMetadata;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RichTextMetadataDao implements MetadataDao {
    @Autowired
    private ObjectMapper objectMapper;

    //identity 为存储信息的 JSON 文本
    @Override
    @SneakyThrows
    public LayerMetadata get(Object identity){
        // The raw Map.class parse does not check that values really are string lists, and a parse
        // failure escapes unchecked through SneakyThrows.
        Map<String, List<String>> storageInfo = objectMapper.readValue(identity.toString(), Map.class);
        // The identity field is left null; only the parsed storage map is kept.
        return new LayerMetadata(null, storageInfo);
    }

    @Override
    public boolean setMemory(String identity, MemoryMetadata memoryMetadata) {
        // Always reports false, so callers see that nothing was recorded.
        return false;
    }
}
