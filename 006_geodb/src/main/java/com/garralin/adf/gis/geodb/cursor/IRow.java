package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

public interface IRow {
    /**
     * 要素所在的要素类
     *
     * @return
     */
    ITable getTable();

    /**
     * 字段属性
     *
     * @return
     */
    IFields getFields();

    /**
     * 设置属性
     *
     * @param fieldIndex
     * @param value
     */
    void setValue(int fieldIndex, Object value);

    void setValue(String fieldName, Object value);

    /**
     * 获取值
     *
     * @param fieldIndex
     * @return
     */
    Object getValue(int fieldIndex);

    Object getValue(String fieldName);

    Object getObjectId();

    void setObjectId(Object oid);
}
