package com.garralin.atlas.map.base.constants;

/**
 * Resource type codes: 1 data and 2 services at the top; second level = top * 1000 + n; third level =
 * second * 1000 + n.
 */
public class ResourcesTypeConstants {

    public static final Integer DATA_TYPE = 1;
    public static final Integer SERVICE_TYPE = 2;

    public static final Integer MIN_SECOND_CATEGORY = 1000;
    public static final Integer MIN_THIRD_CATEGORY = 1000000;

    public static final Integer VECTOR_DATA = 1001;
    public static final Integer FILE_DATA = 1002;
    public static final Integer VECTOR_TILE_DATA = 1003;
    public static final Integer REGION_DATA = 1004;

    public static final Integer WMTS_SERVICE = 2001;
    public static final Integer WMS_SERVICE = 2002;
    public static final Integer MAPSERVER_SERVICE = 2003;
    public static final Integer VECTOR_TILE_SERVICE = 2004;
    public static final Integer SPATIAL_SERVICE = 2005;
    public static final Integer WFS_SERVICE = 2006;
    public static final Integer REST_SERVICE = 2007;
    public static final Integer URL_SERVICE = 2008;

    /**
     * A table registered as a data service of the engine (a kind of vector data).
     */
    public static final Integer VECTOR_DATA_SOURCE = 1001001;

    /**
     * A vector map service published from data services (a kind of vector tile service).
     */
    public static final Integer VECTOR_MAP_SERVICE = 2004001;
}
