/*
 * Holds one record's attribute values in an array, addressed by field index or by name through the
 * field collection's case-insensitive lookup. The object id is mirrored both ways. Writing the oid
 * column through setValue updates objectId, and setObjectId writes the column too, so both stay in
 * step.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

public class Row implements IRow {
    /*
     *数据集
     */
    protected ITable table;

    /*
     * 属性字段集合
     */
    protected IFields fields;

    /*
     * 属性值
     */
    protected Object[] values;

    /**
     * 对象id
     */
    protected Object objectId;

    /**
     * oid索引
     */
    protected int oidFieldIndex = -1;

    public Row(ITable table, String objectIdField, IFields fields) {
        this.table = table;
        this.fields = fields;
        // One slot per field, in the field collection's order, sized when the row is built.
        values = new Object[fields.getFieldCount()];
        if (objectIdField != null && objectIdField.length() > 0) {
            this.oidFieldIndex = fields.findFieldIndex(objectIdField);
        }
    }


    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public void setValue(int fieldIndex, Object value) {
        // Out-of-range indexes, including the -1 a failed name lookup returns, are silently
        // ignored and change nothing.
        if (fieldIndex > -1 && fieldIndex < fields.getFieldCount()) {
            values[fieldIndex] = value;

            if (fieldIndex == oidFieldIndex) {
                objectId = value;
            }
        }
    }

    @Override
    public void setValue(String fieldName, Object value) {
        int index = fields.findFieldIndex(fieldName);
        setValue(index, value);
    }

    @Override
    public Object getValue(int fieldIndex) {
        // Returns null both for an unset slot and for an index outside the field range, so callers
        // can't tell the two apart.
        if (fieldIndex > -1 && fieldIndex < fields.getFieldCount()) {
            return values[fieldIndex];
        }
        return null;
    }

    @Override
    public Object getValue(String fieldName) {
        int index = fields.findFieldIndex(fieldName);
        return getValue(index);
    }

    @Override
    public Object getObjectId() {
        return this.objectId;
    }

    @Override
    public void setObjectId(Object oid) {
        this.objectId = oid;
        // If no oid column was resolved, oidFieldIndex is -1 and only objectId changes.
        setValue(oidFieldIndex, oid);
    }
}
