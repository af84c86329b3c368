/*
 * Casts an attribute value to java.sql.Timestamp and returns that same object.
 */
package com.garralin.atlas.framework.sparksql.common

import java.sql.Timestamp

case class TimestampAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): Timestamp = {
    value.asInstanceOf[Timestamp]
  }
}
