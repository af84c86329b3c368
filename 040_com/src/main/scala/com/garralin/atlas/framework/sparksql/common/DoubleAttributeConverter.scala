/*
 * Casts an attribute value to Double; a null unboxes to 0.0.
 */
package com.garralin.atlas.framework.sparksql.common

case class DoubleAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): Double = value.asInstanceOf[Double]
}
