/*
 * Lombok @Data generates accessors, equals, hashCode and toString; the Integer codes stay null
 * until set.
 */
package com.garralin.adf.gis.geosrv.vtile;

import lombok.Data;

/**
 * 数据源
 */
@Data
public class VTileDatasource {

    private String id;
    private String name;
    private String description;
    private String connectionContent;
    private Integer source;
    private Integer type;
    private Integer status;

}
