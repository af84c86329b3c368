/*
 * Plain response bean describing one data set by id, name, alias, SRID, geometry column and
 * datastore key. It has no behaviour beyond its accessors.
 */
package com.garralin.atlas.map.datasource.bean.response;

/**
 * A data set of the atlas-datasource-server: a table (name) of a datastore (dsKey).
 */
public class DataSetBean {

    private String id;
    private String name;
    private String aliasName;
    /**
     * Boxed, so a data set with no known SRID keeps null instead of zero.
     */
    private Integer srid;
    private String shapeField;
    /**
     * Key of the datastore the table belongs to, as opposed to the data set's own id.
     */
    private String dsKey;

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

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public String getShapeField() {
        return shapeField;
    }

    public void setShapeField(String shapeField) {
        this.shapeField = shapeField;
    }

    public String getDsKey() {
        return dsKey;
    }

    public void setDsKey(String dsKey) {
        this.dsKey = dsKey;
    }
}
