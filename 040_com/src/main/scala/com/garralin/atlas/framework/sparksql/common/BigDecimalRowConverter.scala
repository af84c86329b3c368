/*
 * Casts a row value to java.math.BigDecimal and returns it typed as Any; a value of any other
 * class throws ClassCastException.
 */
package com.garralin.atlas.framework.sparksql.common

import java.math.BigDecimal

case class BigDecimalRowConverter() extends RowTypeConverter {
  override def getValue(value: Any): Any = value.asInstanceOf[BigDecimal]
}
