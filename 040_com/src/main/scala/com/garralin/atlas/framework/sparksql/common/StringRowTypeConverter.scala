/*
 * Casts a row value to String; a null input is passed through as null.
 */
package com.garralin.atlas.framework.sparksql.common

case class StringRowTypeConverter() extends RowTypeConverter {
  override def getValue(value: Any): String = value.asInstanceOf[String]
}
