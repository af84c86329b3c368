/*
 * Converts a java.util.Date attribute to a java.sql.Timestamp with the same epoch milliseconds, so
 * a date at 1000 ms becomes a timestamp at 1000 ms.
 */
package com.garralin.atlas.framework.sparksql.common

import java.sql.Timestamp

case class DateAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): Timestamp = {
    val d = value.asInstanceOf[java.util.Date]
    new Timestamp(d.getTime)
  }
}
