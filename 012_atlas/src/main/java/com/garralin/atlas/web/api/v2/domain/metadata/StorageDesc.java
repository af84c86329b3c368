package com.garralin.atlas.web.api.v2.domain.metadata;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A storage of a layer: its format and location.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StorageDesc {
    private String format;
    private String location;
}
