/*
 * Copies a java.sql.Date's epoch milliseconds into a plain java.util.Date; a null input throws
 * NullPointerException at getTime.
 */
package com.garralin.atlas.framework.sparksql.common

import java.sql.Date

case class DateTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): java.util.Date = {
    new java.util.Date(value.asInstanceOf[Date].getTime)
  }
}
