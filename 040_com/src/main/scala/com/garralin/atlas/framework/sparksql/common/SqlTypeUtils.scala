/*
 * Maps Spark SQL data types to the Java classes used as Atlas attribute bindings, and maps those
 * classes back to Spark types. The two directions do not round-trip exactly. TimestampType and
 * DateType both become java.util.Date, while Date and Timestamp classes both come back as
 * TimestampType. Any DecimalType becomes BigDecimal, but BigDecimal always comes back as
 * decimal(38,18).
 */
package com.garralin.atlas.framework.sparksql.common

import java.util.{Date, UUID}

import com.garralin.atlas.common.error.NotSupportException
import org.apache.spark.sql.atlas_sql.udt.{GeometryUDT, UUIDUDT}
import org.apache.spark.sql.types._
import org.locationtech.jts.geom.Geometry

object SqlTypeUtils {

  /**
   * Primitive Spark types map to boxed Java classes. The only array type accepted is an array of
   * bytes.
   */
  def structType2AtlasSchemaClz(dataType: DataType): Class[_] = {
    dataType match {
      case _: StringType => classOf[String]
      case _: IntegerType => classOf[java.lang.Integer]
      case _: ShortType => classOf[java.lang.Short]
      case _: LongType => classOf[java.lang.Long]
      case _: FloatType => classOf[java.lang.Float]
      case _: DoubleType => classOf[java.lang.Double]
      case _: BooleanType => classOf[java.lang.Boolean]
      // Both time types map to java.util.Date, so the difference between a timestamp and a date is
      // not kept in the class.
      case _: TimestampType => classOf[Date]
      case _: DateType => classOf[Date]
      case _: GeometryUDT => classOf[Geometry]
      case _: DecimalType => classOf[java.math.BigDecimal]
      case _: UUIDUDT => classOf[UUID]
      case a: ArrayType =>
        a.elementType match {
          case _: ByteType => classOf[Array[Byte]]
          // A non-byte element type raises NotSupportException, while any other unmatched type
          // raises IllegalArgumentException.
          case other => throw NotSupportException(s"不支持的数组元素类型:${other.typeName}")
        }
      case other =>
        throw new IllegalArgumentException(s"Unsupported value class: ${other.getClass}")
    }
  }

  /**
   * Each guard tests whether the binding is the listed class or a subclass of it, and it accepts
   * both boxed and primitive forms.
   */
  def atlasSchema2StructTypeClz(clz: Class[_]): DataType = {
    clz match {
      case c if classOf[String].isAssignableFrom(c) => DataTypes.StringType
      case c if classOf[java.lang.Integer].isAssignableFrom(c) || classOf[Int].isAssignableFrom(c) => DataTypes.IntegerType
      case c if classOf[java.lang.Short].isAssignableFrom(c) || classOf[Short].isAssignableFrom(c) => DataTypes.ShortType
      case c if classOf[java.lang.Long].isAssignableFrom(c) || classOf[Long].isAssignableFrom(c) => DataTypes.LongType
      case c if classOf[java.lang.Float].isAssignableFrom(c) || classOf[Float].isAssignableFrom(c) => DataTypes.FloatType
      case c if classOf[java.lang.Double].isAssignableFrom(c) || classOf[Double].isAssignableFrom(c) => DataTypes.DoubleType
      // A wide decimal(38,18) keeps the fraction and values up to 10^20.
      case c if classOf[java.math.BigDecimal].isAssignableFrom(c) || classOf[scala.math.BigDecimal].isAssignableFrom(c) => DataTypes.createDecimalType(38, 18)
      case c if classOf[java.lang.Boolean].isAssignableFrom(c) || classOf[Boolean].isAssignableFrom(c) => DataTypes.BooleanType
      case c if classOf[java.sql.Timestamp].isAssignableFrom(c) => DataTypes.TimestampType
      // java.sql.Date also maps to TimestampType, so this method never produces DateType.
      case c if classOf[java.util.Date].isAssignableFrom(c) || classOf[java.sql.Date].isAssignableFrom(c) => DataTypes.TimestampType
      // The UDT values themselves are returned as the DataType.
      case c if classOf[UUID].isAssignableFrom(c) => UUIDUDT
      case c if classOf[Geometry].isAssignableFrom(c) => GeometryUDT
      case c if classOf[Array[Byte]].isAssignableFrom(c) => DataTypes.createArrayType(DataTypes.ByteType)
      // Here $other prints the Class, for example "class java.lang.Character".
      case other => throw new IllegalArgumentException(s"Class $other can't be serialized")
    }
  }
}
