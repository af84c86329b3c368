/*
 * Casts to java.lang.Integer and then unboxes to Int, so a null throws here.
 */
package com.garralin.atlas.framework.sparksql.common

case class JIntegerAttributeConverter() extends AttributeConverter{
  override def getValue(value: Any): Int = value.asInstanceOf[java.lang.Integer]
}
