/*
 * Casts an attribute value to Boolean; a null unboxes to false.
 */
package com.garralin.atlas.framework.sparksql.common

case class BooleanAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): Boolean = value.asInstanceOf[Boolean]
}
