/*
 * Serializable contract that converts a single row value to another representation.
 */
package com.garralin.atlas.framework.sparksql.common

/**
 * row数据类型转换器<br>
 */
trait RowTypeConverter extends Serializable{
  def getValue(value: Any): Any
}
