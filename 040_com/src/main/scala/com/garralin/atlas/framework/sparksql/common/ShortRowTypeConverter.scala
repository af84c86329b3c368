/*
 * Casts a row value to Short; a null input becomes 0, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class ShortRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Short = value.asInstanceOf[Short]
}
