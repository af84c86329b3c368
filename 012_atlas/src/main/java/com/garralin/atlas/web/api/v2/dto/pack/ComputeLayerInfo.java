/*
 * Data holder pairing a compute layer name with an area name; Lombok generates accessors and
 * constructors.
 */
package com.garralin.atlas.web.api.v2.dto.pack;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ComputeLayerInfo {
    private String computeLayerName;
    private String areaName;
}
