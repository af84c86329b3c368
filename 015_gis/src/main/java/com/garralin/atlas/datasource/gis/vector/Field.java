/*
 * Plain mutable description of one column: name, alias, field type, length, scale, nullability and
 * a default value, exposed through the IField getters and setters with no checks. Both
 * constructors set nullable to true. The three-argument constructor delegates with a length of 50,
 * while the no-argument one leaves length, like scale and defaultValue, null until it is set.
 */
package com.garralin.atlas.datasource.gis.vector;

/**
 * 字段定义
 * The adf gis library's Field (com.garralin.adf.gis.geodb.field.Field) is the same bean over that
 * library's own IField and FieldType; this one carries this package's types.
 */
public class Field implements IField {
    /**
     * 字段名称
     */
    private String name;

    /**
     * 字段别名
     */
    private String aliasName;

    /**
     * 字段类型
     */
    private FieldType fieldType;

    /**
     * 默认长度
     */
    private Integer length;

    /**
     * 精度
     */
    private Integer scale;

    /**
     * 默认可以为空
     */
    private Boolean nullable;

    /**
     * 默认值
     */
    private Object defaultValue;

    public Field() {
        this.nullable = true;
    }

    /**
     * For example, new Field("height", "height", FieldType.Double) ends with length 50 even though
     * the type is not text.
     */
    public Field(String name, String aliasName, FieldType fieldType) {
        this(name, aliasName, fieldType, 50);
    }

    public Field(String name, String aliasName, FieldType fieldType, int length) {
        this.name = name;
        this.aliasName = aliasName;
        this.fieldType = fieldType;
        this.length = length;
        this.nullable = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAliasName() {
        return aliasName;
    }

    @Override
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public Integer getLength() {
        return length;
    }

    /**
     * Accepts null, so getLength can return null, as it does after the no-argument constructor.
     */
    @Override
    public void setLength(Integer length) {
        this.length = length;
    }

    @Override
    public Integer getScale() {
        return scale;
    }

    @Override
    public void setScale(Integer scale) {
        this.scale = scale;
    }

    @Override
    public Boolean getNullable() {
        return nullable;
    }

    /**
     * Boxed, so null is possible here, and callers that unbox getNullable must handle that case.
     */
    @Override
    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
