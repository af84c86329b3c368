/*
 * Holds one record as a value array matched by index to its IFields, plus an object id that is
 * mirrored into the id column whenever that column was found. Name-based accessors resolve an
 * index with findFieldIndex and delegate to the index-based accessors, which ignore out-of-range
 * indexes.
 */
package com.garralin.atlas.datasource.gis.vector;

public class Row implements IRow {
    protected IFields fields;
    protected Object[] values;
    protected Integer objectId;
    /**
     * Stays -1 when no id field name is given, so setObjectId then updates only the objectId
     * field.
     */
    protected  int oidFieldIndex=-1;

    public Row(String objectIdField,IFields fields) {
        this.fields = fields;
        // Sized once from the field count at construction.
        this.values = new Object[fields.getFieldCount()];

        if(objectIdField!=null && objectIdField.length()>0)
            oidFieldIndex=fields.findFieldIndex(objectIdField);
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    @Override
    public void setValue(int index, Object value) {
        // Writes outside the range are dropped silently, which includes any negative index from an
        // unresolved name.
        if (index >=0 && index<fields.getFieldCount()) {
            values[index] = value;
        }
    }

    @Override
    public void setValue(String fieldName, Object value) {
        int index=fields.findFieldIndex(fieldName);
        setValue(index,value);
    }

    @Override
    public Object getValue(int index) {
        // A read outside the range returns null, which cannot be told apart from a stored null.
        if (index >=0 && index<fields.getFieldCount()) {
            return values[index];
        }
        return null;
    }

    @Override
    public Object getValue(String fieldName) {
        int index=fields.findFieldIndex(fieldName);
        return getValue(index);
    }

    @Override
    public Integer getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(Integer value) {
        objectId=value;

        setValue(oidFieldIndex,value);
    }
}
