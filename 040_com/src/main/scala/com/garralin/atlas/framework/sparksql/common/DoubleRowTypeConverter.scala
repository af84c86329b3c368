/*
 * Casts a row value to Double; a null input becomes 0.0, following Scala's unboxing rules.
 */
package com.garralin.atlas.framework.sparksql.common

case class DoubleRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): Double = value.asInstanceOf[Double]
}
