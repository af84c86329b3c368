/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.data_service;

/**
 * The description of a data service: one table (with its geometry field) of one data source.
 */
public class DataServiceBean {

    private String id;
    private String name;
    private String geometryField;
    private String dataSourceId;
    private String tableName;
    private boolean readOnly;
    private String[] fields;
    private Object filter;
    private DataServiceAdvancedOptions advancedOptions;

    public DataServiceBean(String id, String geometryField, String dataSourceId, String tableName, boolean readOnly,
                           String[] fields, Object filter) {
        this.id = id;
        this.geometryField = geometryField;
        this.dataSourceId = dataSourceId;
        this.tableName = tableName;
        this.readOnly = readOnly;
        this.fields = fields;
        this.filter = filter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String[] getFields() {
        return fields;
    }

    public Object getFilter() {
        return filter;
    }

    public DataServiceAdvancedOptions getAdvancedOptions() {
        return advancedOptions;
    }

    public void setAdvancedOptions(DataServiceAdvancedOptions advancedOptions) {
        this.advancedOptions = advancedOptions;
    }
}
