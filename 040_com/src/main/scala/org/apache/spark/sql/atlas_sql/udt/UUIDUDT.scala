/*
 * Lets Spark SQL hold java.util.UUID values in a column typed as an array of non-null longs,
 * storing each UUID's two 64-bit halves.
 */
package org.apache.spark.sql.atlas_sql.udt

import org.apache.spark.sql.catalyst.util.{ArrayData, GenericArrayData}
import org.apache.spark.sql.types._

class UUIDUDT extends UserDefinedType[java.util.UUID] with com.garralin.atlas.framework.spark.common.register.AtlasUDT{
  override def sqlType: DataType = ArrayType(elementType = LongType, containsNull = false)

  override def serialize(obj: java.util.UUID): GenericArrayData = {
    // Element 0 holds the most significant bits and element 1 the least significant bits.
    new GenericArrayData(Array(obj.getMostSignificantBits, obj.getLeastSignificantBits))
  }

  override def deserialize(datum: Any): java.util.UUID = {
    datum match {
      case values: ArrayData =>
        val arr = values.toLongArray()
        // head and last assume exactly two elements. An empty array throws, and a one-element
        // array would use the same long for both halves.
        new java.util.UUID(arr.head, arr.last)
    }
  }

  override def userClass: Class[java.util.UUID] = classOf[java.util.UUID]

  override def getAtlasUserClass: String = userClass.getName

  override def getAtlasUdtClass: String = classOf[UUIDUDT].getName
}

case object UUIDUDT extends UUIDUDT
