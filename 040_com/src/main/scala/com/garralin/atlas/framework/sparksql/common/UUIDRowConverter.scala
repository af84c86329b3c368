/*
 * Casts a row value to java.util.UUID; a null input is passed through as null.
 */
package com.garralin.atlas.framework.sparksql.common

import java.util.UUID

case class UUIDRowConverter() extends RowTypeConverter {
  override def getValue(value: Any): UUID = value.asInstanceOf[UUID]
}
