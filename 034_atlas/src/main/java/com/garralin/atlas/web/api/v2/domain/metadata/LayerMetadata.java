/*
 * Defines string identifiers for layer data formats; FORMATS holds the five format names in
 * declaration order, so a membership check against it accepts only those five.
 */
package com.garralin.atlas.web.api.v2.domain.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName LayerMetadata
 * @Description 表元数据
 **/
public class LayerMetadata {
    public static final String SHAPEFILE = "shapefile";
    public static final String FILEGDB = "filegdb";
    public static final String JDBC = "jdbc";
    public static final String GW_VECTOR = "gw-vector";
    public static final String GEOJSON = "geojson";

    public static final List<String> FORMATS = new ArrayList<String>() {{
        add(SHAPEFILE);
        add(FILEGDB);
        add(JDBC);
        add(GW_VECTOR);
        add(GEOJSON);
    }};

    /**
     * Not included in FORMATS.
     */
    public static final String SPARK = "spark";
}
