/*
 * Carries a memory service URL for MetadataDao.setMemory.
 */
package com.garralin.atlas.web.api.v2.domain.metadata;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MemoryMetadata {
    private String memoryUrl;
}
