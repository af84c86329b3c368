/*
 * Casts an attribute value to Long; a null unboxes to 0.
 */
package com.garralin.atlas.framework.sparksql.common

case class LongAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Long = value.asInstanceOf[Long]
}
