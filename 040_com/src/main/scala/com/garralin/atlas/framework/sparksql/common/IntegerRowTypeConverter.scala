/*
 * Casts a row value to Int; a null input becomes 0, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class IntegerRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Int = value.asInstanceOf[Int]
}
