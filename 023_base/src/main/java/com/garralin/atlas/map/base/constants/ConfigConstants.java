package com.garralin.atlas.map.base.constants;

/**
 * Settings copied by ConfigLoader at start-up, for static code.
 */
public class ConfigConstants {

    public static String defaultMapServer;
    public static String defaultMapServerInnerAddr;
    public static String saveStyleUrl;
    public static String defaultSourceUrl;
    public static String generateTmpStyleUrl;
    public static String urlArray;
    public static String atlasVtilePrefixUrl;
    public static String updateDataServiceUrl;
    public static String deleteDataServiceUrl;
    public static String updateMapServiceUrl;
    public static String deleteMapServiceUrl;
    public static String previewUrl;
    public static String publishVtileServiceUrl;
    public static String cutVtileDataSourceId;
    public static String cutVtileDataSourceName;
    public static String cutVtileDataSourceUri;
    public static String graphicsSystemUrl;

    /**
     * Set by no setting: the map page's defaults when no default service exists.
     */
    public static String defaultServiceName;
    public static String defaultCenterCoor;
    public static String styleId;
    public static String belongService;
    public static String xqstyleId;
    public static String xqbelongService;

    /**
     * null: the region level asked for is used.
     */
    public static Integer regionLevel;
}
