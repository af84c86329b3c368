/*
 * Casts a row value to Float; a null input becomes 0.0f, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class FloatRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Float = value.asInstanceOf[Float]
}
