/*
 * A mutable field definition: name, alias, FieldType, length, scale, nullability and default
 * value. Length, scale and nullable are boxed types, so they can hold null.
 */
package com.garralin.atlas.datasource.gis.vector;

public interface IField {

    String getName();

    void setName(String name);

    String getAliasName();

    void setAliasName(String aliasName);

    FieldType getFieldType();

    void setFieldType(FieldType fieldType);

    Integer getLength();

    void setLength(Integer length);

    Integer getScale();

    void setScale(Integer scale);

    Boolean getNullable();

    void setNullable(Boolean nullable);

    Object getDefaultValue();

    void setDefaultValue(Object defaultValue);
}
