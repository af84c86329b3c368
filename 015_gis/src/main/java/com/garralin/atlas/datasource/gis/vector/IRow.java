/*
 * A record whose values are read and written by field index or by field name, with an Integer
 * object id.
 */
package com.garralin.atlas.datasource.gis.vector;

public interface IRow {

    IFields getFields();

    void setValue(int index, Object value);

    void setValue(String fieldName, Object value);

    Object getValue(int index);

    Object getValue(String fieldName);

    Integer getObjectId();

    void setObjectId(Integer objectId);

}
