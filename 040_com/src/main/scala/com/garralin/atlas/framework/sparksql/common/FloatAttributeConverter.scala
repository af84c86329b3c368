/*
 * Casts an attribute value to Float; a null unboxes to 0.0f.
 */
package com.garralin.atlas.framework.sparksql.common

case class FloatAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Float = value.asInstanceOf[Float]
}
