/*
 * Casts a row value to Boolean; a null input becomes false, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class BooleanRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Boolean = value.asInstanceOf[Boolean]
}
