/*
 * Casts an attribute value to Short; a null unboxes to 0.
 */
package com.garralin.atlas.framework.sparksql.common

case class ShortAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Short = value.asInstanceOf[Short]
}
