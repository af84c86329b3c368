package com.garralin.atlas.framework.sparksql.common

import org.apache.spark.sql.types.DataType

case class ArrayRowConverter(dataType: DataType) extends RowTypeConverter {
  /**
   * A value that is not a Seq fails the cast. The result is a new Array[Byte].
   */
  override def getValue(value: Any): Any = {
    // the value is treated as a byte sequence regardless of dataType
    value.asInstanceOf[Seq[Byte]].toArray
  }
}
