/*
 * Casts a row value to Long; a null input becomes 0L, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class LongRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Long = value.asInstanceOf[Long]
}
