/*
 * Turns a java.sql.Timestamp into a java.util.Date through its epoch milliseconds, so any
 * nanoseconds below one millisecond are lost; a null input throws NullPointerException.
 */
package com.garralin.atlas.framework.sparksql.common

import java.sql.Timestamp
import java.util.Date

case class TimestampTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): java.util.Date = {
    new Date(value.asInstanceOf[Timestamp].getTime)
  }
}
