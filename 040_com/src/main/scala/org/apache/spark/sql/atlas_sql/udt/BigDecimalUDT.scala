/*
 * Lets Spark SQL hold Scala BigDecimal values in a column typed as an array of non-null bytes.
 * serialize stores the UTF-8 bytes of the number's text, and deserialize passes those bytes to
 * StringUtils.fastParse and builds a BigDecimal from the result.
 */
package org.apache.spark.sql.atlas_sql.udt

import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.utils.StringUtils
import org.apache.spark.sql.catalyst.util.{ArrayData, GenericArrayData}
import org.apache.spark.sql.types._

class BigDecimalUDT extends UserDefinedType[BigDecimal] with com.garralin.atlas.framework.spark.common.register.AtlasUDT{
  override def sqlType: DataType = ArrayType(elementType = ByteType, containsNull = false)

  override def serialize(obj: BigDecimal): GenericArrayData = {
    // The text keeps the scale, so BigDecimal("12.50") is stored as the five bytes of "12.50".
    new GenericArrayData(obj.toString().getBytes(StandardCharsets.UTF_8))
  }

  override def deserialize(datum: Any): BigDecimal = {
    // Only ArrayData is matched, so any other datum throws a MatchError.
    datum match {
      case values: ArrayData =>
        BigDecimal(StringUtils.fastParse(values.toByteArray()))
    }
  }

  override def userClass: Class[BigDecimal] = classOf[BigDecimal]

  override def getAtlasUserClass: String = userClass.getName

  override def getAtlasUdtClass: String = classOf[BigDecimalUDT].getName
}

/**
 * Singleton instance of the type, usable wherever a BigDecimalUDT value is needed.
 */
case object BigDecimalUDT extends BigDecimalUDT
