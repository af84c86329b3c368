/*
 * Casts an attribute value to Int; a null unboxes to 0.
 */
package com.garralin.atlas.framework.sparksql.common

case class IntegerAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Int = value.asInstanceOf[Int]
}
