package com.garralin.atlas.map.base.constants;

/**
 * Paths of the atlas-datasource-server API.
 */
public class DataSourcesApiConstants {

    /**
     * Import status of data sets: GET with datasetIds=a,b gives {data: {id: status}}.
     */
    public static final String DATA_STATUS_LIST = "/dsImport/datasetStatus";
}
