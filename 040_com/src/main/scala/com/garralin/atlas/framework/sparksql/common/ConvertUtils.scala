/*
 * Picks a converter for each field of a Spark StructType, or for each attribute of an
 * AtlasVectorSchema, and keeps the converters it picks in two shared caches. Row converters are
 * keyed by the field type's simpleString and attribute converters by the binding class name, so
 * fields of equal type get the converter stored under the same key. Each method holds its cache's
 * monitor for the whole mapping, and a type that has no converter stops the call with an
 * IllegalArgumentException.
 */
package com.garralin.atlas.framework.sparksql.common

import java.util.UUID
import com.garralin.atlas.common.cache.AtlasCache
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.apache.spark.sql.atlas_sql.udt.{GeometryUDT, UUIDUDT}
import org.apache.spark.sql.types._
import org.locationtech.jts.geom.Geometry

import scala.collection.JavaConverters._

object ConvertUtils {
  val rowConverterCaches = AtlasCache[String, RowTypeConverter]()
  val attributeConverterCaches = AtlasCache[String, AttributeConverter]()

  /**
   * The result has one converter per field, in field order. For example, struct<a:int,b:int> looks
   * up "int" twice and gets one converter for both fields. simpleString includes the element type,
   * so array<int> and array<string> are separate keys, and each ArrayRowConverter receives its own
   * elementType.
   */
  def getRowConverters(structType: StructType): Array[RowTypeConverter] = rowConverterCaches.synchronized {
    structType.fields.map(field => {
      // The builder ignores the key it is given and matches on the field's own data type.
      rowConverterCaches.apply(field.dataType.simpleString, _ => {
        field.dataType match {
          case _: StringType => StringRowTypeConverter()
          case _: IntegerType => IntegerRowTypeConverter()
          case _: ShortType => ShortRowTypeConverter()
          case _: LongType => LongRowTypeConverter()
          case _: FloatType => FloatRowTypeConverter()
          case _: DoubleType => DoubleRowTypeConverter()
          case _: BooleanType => BooleanRowTypeConverter()
          case _: TimestampType => TimestampTypeConverter()
          case _: DateType => DateTypeConverter()
          case _: GeometryUDT => GeometryRowConverter()
          case _: DecimalType => BigDecimalRowConverter()
          case _: UUIDUDT => UUIDRowConverter()
          case a: ArrayType => ArrayRowConverter(a.elementType)
          // Types with no case here, such as ByteType, BinaryType or MapType, end up here and
          // abort the mapping for the whole struct.
          case other => throw new IllegalArgumentException(s"不支持当前的表类型: ${other.typeName}")
        }
      })
    })
  }

  /**
   * Cases are tried in order, and the first guard whose class is a supertype of the binding wins.
   */
  def getAttributeConverters(avs: AtlasVectorSchema): Array[AttributeConverter] = attributeConverterCaches.synchronized {
    avs.getAttributeDescriptors.asScala.map(ad => {
      attributeConverterCaches.apply(ad.getType.getBinding.getName, _ => {
        ad.getType.getBinding match {
          case c if classOf[String].isAssignableFrom(c) => StringAttributeConverter()
          // classOf[Int] is the primitive int class, so both boxed and primitive bindings match
          // here. The Long, Short, Float, Double and Boolean cases below work the same way.
          case c if classOf[java.lang.Integer].isAssignableFrom(c) || classOf[Int].isAssignableFrom(c) => IntegerAttributeConverter()
          case c if classOf[java.lang.Long].isAssignableFrom(c) || classOf[Long].isAssignableFrom(c) => LongAttributeConverter()
          case c if classOf[java.lang.Short].isAssignableFrom(c) || classOf[Short].isAssignableFrom(c) => ShortAttributeConverter()
          case c if classOf[java.lang.Float].isAssignableFrom(c) || classOf[Float].isAssignableFrom(c) => FloatAttributeConverter()
          case c if classOf[java.lang.Double].isAssignableFrom(c) || classOf[Double].isAssignableFrom(c) => DoubleAttributeConverter()
          case c if classOf[java.math.BigDecimal].isAssignableFrom(c) || classOf[scala.math.BigDecimal].isAssignableFrom(c) => BigDecimalAttributeConverter()
          case c if classOf[java.lang.Boolean].isAssignableFrom(c) || classOf[Boolean].isAssignableFrom(c) => BooleanAttributeConverter()
          // This must come before the Date case, because java.sql.Timestamp extends java.util.Date
          // and would otherwise get a DateAttributeConverter.
          case c if classOf[java.sql.Timestamp].isAssignableFrom(c) => TimestampAttributeConverter()
          case c if classOf[java.util.Date].isAssignableFrom(c) || classOf[java.sql.Date].isAssignableFrom(c) => DateAttributeConverter()
          case c if classOf[UUID].isAssignableFrom(c) => UUIDAttributeConverter()
          case c if classOf[Geometry].isAssignableFrom(c) => GeometryAttributeConverter()
          // Only byte arrays are matched, and other array bindings fall through to the error.
          case c if classOf[Array[Byte]].isAssignableFrom(c) => ArrayAttributeConverter()

          case other => throw new IllegalArgumentException(s"不支持当前的数据类型 ${other.getSimpleName}")
        }
      })
    }).toArray
  }
}
