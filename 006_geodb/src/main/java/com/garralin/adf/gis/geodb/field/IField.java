package com.garralin.adf.gis.geodb.field;

public interface IField {
    /**
     * 获取字段名
     *
     * @return 字段名
     */
    String getName();

    /**
     * 设置字段名
     *
     * @param name 字段名
     */
    void setName(String name);

    /**
     * 获取字段别名
     *
     * @return 字段别名
     */
    String getAliasName();

    /**
     * 设置字段别名
     *
     * @param aliasName 字段别名
     */
    void setAliasName(String aliasName);

    /**
     * 获取字段类型
     *
     * @return 字段类型
     */
    FieldType getFieldType();

    /**
     * 设置字段类型
     *
     * @param fieldType 字段类型：
     *                  Unknown,
     *                  Boolean,
     *                  Byte,
     *                  DateTime,
     *                  Decimal,
     *                  Double,
     *                  Short,
     *                  Int,
     *                  Long,
     *                  Float,
     *                  String,
     *                  Blob,
     *                  Text,
     *                  Shape,
     *                  OID
     */
    void setFieldType(FieldType fieldType);

    /**
     * 获取字段长度
     *
     * @return 字段长度
     */
    Integer getLength();

    /**
     * 设置字段长度
     *
     * @param length 字段长度
     */
    void setLength(Integer length);

    /**
     * 获取精度
     *
     * @return 精度
     */
    Integer getScale();

    /**
     * 设置精度
     *
     * @param scale 精度
     */
    void setScale(Integer scale);

    /**
     * 获取是否允许空
     *
     * @return 是否允许为空
     */
    Boolean getNullable();

    /**
     * 设置是否允许为空
     *
     * @param nullable 是否允许为空
     */
    void setNullable(Boolean nullable);

    /**
     * 获取默认值
     *
     * @return 默认值
     */
    Object getDefaultValue();

    /**
     * 设置默认值
     *
     * @param defaultValue 默认值
     */
    void setDefaultValue(Object defaultValue);

    /**
     * 克隆
     *
     * @return
     */
    IField clone();
}
