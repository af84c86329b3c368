/*
 * Holds the name, type and length of one table field as three strings; because the length is text,
 * a reader has to parse it and may meet null or non-numeric values.
 */
package com.garralin.atlas.map.rescenter.resmain.bean.meta;

/**
 * A field of a resource's table.
 */
public class BaseFieldBean {

    private String fieldName;

    private String fieldType;

    private String fieldLength;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(String fieldLength) {
        this.fieldLength = fieldLength;
    }

}
