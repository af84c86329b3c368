/*
 * Casts an attribute value to a byte array; any other type throws ClassCastException.
 */
package com.garralin.atlas.framework.sparksql.common

case class ArrayAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): Any = {
    value.asInstanceOf[Array[Byte]]
  }
}
