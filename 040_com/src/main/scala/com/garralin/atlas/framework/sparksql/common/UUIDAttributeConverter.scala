/*
 * Casts an attribute value to java.util.UUID and returns that same object.
 */
package com.garralin.atlas.framework.sparksql.common

import java.util.UUID

case class UUIDAttributeConverter() extends AttributeConverter {
  override def getValue(value: Any): UUID = {
    value.asInstanceOf[UUID]
  }
}
