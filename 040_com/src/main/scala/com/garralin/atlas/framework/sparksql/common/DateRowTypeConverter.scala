/*
 * Converts a Timestamp row value into a java.util.Date holding the same millisecond instant;
 * non-Timestamp input throws ClassCastException.
 */
package com.garralin.atlas.framework.sparksql.common

import java.sql.Timestamp

case class DateRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any) =
    new java.util.Date(value.asInstanceOf[Timestamp].getTime)
}
