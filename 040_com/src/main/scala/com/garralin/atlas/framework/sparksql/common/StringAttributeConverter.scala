/*
 * Casts an attribute value to String; a null is returned as null.
 */
package com.garralin.atlas.framework.sparksql.common

case class StringAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): String = value.asInstanceOf[String]
}
