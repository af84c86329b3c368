/*
 * Returns a java.math.BigDecimal unchanged and unwraps a Scala BigDecimal to its underlying Java
 * value.
 */
package com.garralin.atlas.framework.sparksql.common

case class BigDecimalAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any):java.math.BigDecimal = value match {
    case bn: java.math.BigDecimal => bn
    case sn : BigDecimal=> sn.bigDecimal
  }
}
