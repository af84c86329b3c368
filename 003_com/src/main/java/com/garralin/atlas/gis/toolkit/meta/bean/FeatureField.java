/*
 * Mutable bean describing one field of a feature schema: its name and alias, a numeric type code,
 * scale, length, nullability and default value, plus a readable toString.
 */
package com.garralin.atlas.gis.toolkit.meta.bean;

/**
 * 要素字段信息
 */
public class FeatureField {

  private String name;
  private String aliasName;
  /** 字段类型, 取值见 Fields.getFieldType */
  private Integer fieldType;
  /**
   * Scale is boxed and stays null until set, whereas length is a primitive that reads 0 until set.
   */
  private Integer scale;
  /**
   * Defaults to false, so a field is non-nullable unless setNullable(true) is called.
   */
  private boolean nullable;
  private int length;
  /**
   * Not checked against fieldType.
   */
  private Object defaultValue;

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

  public Integer getFieldType() {
    return fieldType;
  }

  public void setFieldType(Integer fieldType) {
    this.fieldType = fieldType;
  }

  public Integer getScale() {
    return scale;
  }

  public void setScale(Integer scale) {
    this.scale = scale;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  @Override
  public String toString() {
    return "FeatureField{name='" + name + "', aliasName='" + aliasName + "', fieldType=" + fieldType
        + ", scale=" + scale + ", nullable=" + nullable + ", length=" + length + ", defaultValue=" + defaultValue + '}';
  }
}
