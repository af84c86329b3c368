/*
 * Lombok @Data generates accessors, equals, hashCode and toString for this grid record's fields.
 */
package com.garralin.adf.gis.geosrv.vtile;

import lombok.Data;

/**
 * 切图网格
 */
@Data
public class VTileGrid {

    private String id;
    private String name;
    private String description;
    private Integer isDefault;
    private String xml;
}
