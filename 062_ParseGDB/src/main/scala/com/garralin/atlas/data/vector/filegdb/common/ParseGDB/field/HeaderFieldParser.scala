/*
 * Decodes one field definition from a little-endian GDB table header stream into a GeoTools
 * AttributeDescriptor. readField reads the name and alias, then dispatches on the type byte to a
 * private toField reader that consumes the rest of that field's bytes. Each reader must consume
 * exactly its field's layout, or every later field is misaligned. Numeric and date fields share a
 * length/flags/default-length layout, strings use a 4-byte length and a varint default length, and
 * the shape reader pulls spatial-reference text, origins, scales, tolerances, extent and grid
 * sizes. Every descriptor stores the alias in its user data under FieldOpt.FIELD_ALIAS.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field

import java.nio.ByteOrder
import java.util.Date

import com.garralin.atlas.common.error.{IoException, NotSupportException}
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.io.RichStandardInput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.crs.GET_CRS_WKT
import com.garralin.atlas.data.vector.common.feature.sft.SimpleFeatureTypeUtils
import com.garralin.atlas.data.vector.serialization.esri.filegdb.FileGdbGeometryDeserializer.GDBGeometryMeta
import org.json4s.JsonDSL._
import org.json4s.jackson.Serialization.write
import org.json4s.{DefaultFormats, Formats}
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.`type`.AttributeDescriptor
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.mutable.ArrayBuffer

object HeaderFieldParser extends LazyLogging {

  import GDBType._

  /**
   * @param standardInput    输入流
   * @param geomType         几何类型
   * @param geomProp         几何属性
   * @return
   */
  def readField(standardInput: StandardInput, geomType: Int, geomProp: Int): (AttributeDescriptor, Byte) = {
    //2. 读取字段名称，占n个字节
    val nameLen = standardInput.readUnsignedByte(ByteOrder.LITTLE_ENDIAN)
    // nameLen is an unsigned byte, so a name holds 0 to 255 UTF-16 characters; readUTF16String
    // takes a character count, as the shape reader shows by halving its byte length before the
    // same call.
    val name = standardInput.readUTF16String(nameLen, ByteOrder.LITTLE_ENDIAN)

    //3. 读取字段别名，占n个字节
    val aliasLen = standardInput.readUnsignedByte(ByteOrder.LITTLE_ENDIAN)
    // An alias length of 0 means no alias text follows and nothing more is read; the field name is
    // reused so FIELD_ALIAS is always populated.
    val alias = {
      if (aliasLen > 0)
        standardInput.readUTF16String(aliasLen, ByteOrder.LITTLE_ENDIAN)
      else
        name
    }

    //4. 读取字段类型
    val fieldType = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    // The type byte is returned alongside the descriptor so callers can choose a value decoder
    // later. UUID (10) and GUID (11) share one reader, while RASTER (9) and any unlisted value
    // fall through to the exception.
    if (INT16 == fieldType) {
      return (toFieldInt16(standardInput, name, alias), fieldType)
    } else if (INT32 == fieldType) {
      return (toFieldInt32(standardInput, name, alias), fieldType)
    } else if (FLOAT32 == fieldType) {
      return (toFieldFloat32(standardInput, name, alias), fieldType)
    } else if (FLOAT64 == fieldType) {
      return (toFieldFloat64(standardInput, name, alias), fieldType)
    } else if (DATE == fieldType) {
      return (toFieldTimestamp(standardInput, name, alias), fieldType)
    } else if (STRING == fieldType) {
      return (toFieldString(standardInput, name, alias), fieldType)
    } else if (OID == fieldType) {
      return (toFieldOID(standardInput, name, alias), fieldType)
    } else if (SHAPE == fieldType) {
      return (toFieldGeom(standardInput, name, alias, geomType, geomProp), fieldType)
    } else if (BINARY == fieldType) {
      return (toFieldBinary(standardInput, name, alias), fieldType)
    } else if (UUID == fieldType || GUID == fieldType) {
      return (toFieldUUID(standardInput, name, alias), fieldType)
    } else if (XML == fieldType) {
      return (toFieldXML(standardInput, name, alias), fieldType)
    } else {
      //not support other field types, such as raster
      val jObject = ("name" -> name) ~ ("nameLen" -> nameLen) ~
        ("alias" -> alias) ~ ("aliasLen" -> aliasLen) ~
        ("fieldType" -> fieldType)

      // json4s write needs an implicit Formats to render the JObject; the message lists name,
      // alias, both lengths and the type byte, for example type 9 for a raster column.
      implicit val formats: Formats = DefaultFormats
      val msg = s"Not support this field : ${write(jObject)}"
      throw NotSupportException(msg)
    }
  }

  /**
   * Layout is a length byte, a flags byte, a default-length byte, then an optional default. Flag
   * bit 0x1 sets nillable and bit 0x4 says a default follows. A 4-byte default becomes a Float;
   * any other positive length is skipped to keep the stream aligned, so a default length of 3
   * skips 3 bytes and defVal stays null.
   */
  private def toFieldFloat32(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defaultValueLength = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 1) == 1

    //if default, read default value
    if ((flags & 4) != 0) {
      if (defaultValueLength > 0) {
        if (defaultValueLength == 4) {
          defVal = standardInput.readFloat(ByteOrder.LITTLE_ENDIAN).asInstanceOf[Object]
        }
        else {
          standardInput.skip(defaultValueLength)
        }
      }
    }
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.Float],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * Same layout as toFieldFloat32; only an 8-byte default is decoded, as a Double, and other
   * positive lengths are skipped.
   */
  private def toFieldFloat64(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defaultValueLength = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 1) == 1

    //if default, read default value
    if ((flags & 4) != 0) {
      if (defaultValueLength > 0) {
        if (defaultValueLength == 8) {
          defVal = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN).asInstanceOf[Object]
        } else {
          standardInput.skip(defaultValueLength)
        }
      }
    }
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.Double],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * Same layout; only a 2-byte default is decoded, and it is boxed as java.lang.Short for the
   * descriptor.
   */
  private def toFieldInt16(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defaultValueLength = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 1) == 1

    //if default, read default value
    if ((flags & 4) != 0) {
      if (defaultValueLength > 0) {
        if (defaultValueLength == 2) {
          defVal = standardInput.readShort(ByteOrder.LITTLE_ENDIAN).asInstanceOf[Object]
        } else {
          standardInput.skip(defaultValueLength)
        }
      }
    }
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.Short],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * Same layout; only a 4-byte default becomes an Integer. The default length is a signed byte, so
   * a negative value fails the > 0 check and nothing is skipped.
   */
  private def toFieldInt32(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defaultValueLength = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 1) == 1

    //if default, read default value
    if ((flags & 4) != 0) {
      if (defaultValueLength > 0) {
        if (defaultValueLength == 4) {
          defVal = standardInput.readInt(ByteOrder.LITTLE_ENDIAN).asInstanceOf[Object]
        } else {
          standardInput.skip(defaultValueLength)
        }
      }
    }

    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.Integer],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * Binary fields store only length and flags, with no default-length byte; reading a third byte
   * here would shift every following field. defVal is always null.
   */
  private def toFieldBinary(standardInput: StandardInput, name: String, alias: String) = {

    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defVal:Object = null
    val nullable = (flags & 1) == 1
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[Array[Byte]],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * UUID and GUID fields use the same two-byte layout and become String descriptors with no
   * default.
   */
  private def toFieldUUID(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defVal:Object = null
    val nullable = (flags & 1) == 1
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.String],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * XML uses the same two-byte layout as binary and UUID; the value type is String and no default
   * is read.
   */
  private def toFieldXML(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    val nullable = (flags & 1) == 1
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.String],
      userMap, defVal, len, isNillable = nullable)

  }

  private def toFieldString(standardInput: StandardInput, name: String, alias: String) = {
    // String lengths are a 4-byte little-endian int rather than a byte; any value of 999999 or
    // more becomes -1 before being passed as the descriptor length, so 1000000 becomes -1 while
    // 255 stays 255.
    var len = standardInput.readInt(ByteOrder.LITTLE_ENDIAN)
    len = if (len >= 999999) -1 else len
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    //默认值长度
    val defaultValueLength = standardInput.readVarUInt(ByteOrder.LITTLE_ENDIAN)
    var defVal: Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 0x1) == 1

    //if default, read default value
    if ((flags & 0x4) != 0 && defaultValueLength>0) {
      // A length at or above Int.MaxValue cannot size an array, so it raises an IoException before
      // any allocation.
      if (defaultValueLength.toLong >= Int.MaxValue.toLong) {
        throw IoException("读取到的默认值长度超出范围")
      }
      // The buffer has one extra slot that is set to zero, but the String is built only from the
      // first defaultValueLength bytes as UTF-8, so that zero never appears in defVal.
      val stringBytes = new Array[Byte](defaultValueLength.toInt+1)
      standardInput.read(stringBytes, 0, defaultValueLength.toInt)
      stringBytes(defaultValueLength.toInt) = 0
      defVal = new String(stringBytes, 0, defaultValueLength.toInt, "utf-8")
    }
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.String],
      userMap, defVal, len, isNillable = nullable)
  }

  /**
   * A date default is an 8-byte double; 25569 is subtracted and the result is multiplied by 86400
   * to get seconds, then by 1000 for java.util.Date. For example, 25570.5 gives 1.5 * 86400 =
   * 129600 seconds, so Date(129600000).
   */
  private def toFieldTimestamp(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defaultValueLength = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    var defVal:Object = null
    //判断是否存在，0不存在 1存在
    val nullable = (flags & 1) == 1

    //if default, read default value
    if ((flags & 4) != 0) {
      if (defaultValueLength > 0) {
        if (defaultValueLength == 8) {
          val dfVal = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
          val dfSeconds = (dfVal - 25569) * 3600 * 24
          // 数据非法
          if (dfSeconds.isNaN || dfSeconds < Double.MinValue + 1000 || dfSeconds > Double.MaxValue) {
            throw IoException("读取到的默认时间的值无法转化为时间类型")
          }
          defVal = new Date((dfSeconds * 1000).toLong)
        } else {
          standardInput.skip(defaultValueLength)
        }
      }
    }
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[Date], userMap, defVal, len, isNillable = nullable)
  }

  /**
   * Object-ID fields read only length and flags and are exposed as Integer descriptors with no
   * default.
   */
  private def toFieldOID(standardInput: StandardInput, name: String, alias: String) = {
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val defVal:Object = null
    val nullable = (flags & 1) == 1
    val userMap =new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    SimpleFeatureTypeUtils.createAttributeDescriptor(name, classOf[java.lang.Integer],
      userMap, defVal, len, isNillable = nullable)

  }

  /**
   * geometryType is only copied into user data, while geometryProp bits 0x40 and 0x80 decide
   * whether two extra pairs of doubles are present and whether Z and M reach the metadata.
   */
  private def toFieldGeom(standardInput: StandardInput, name: String, alias: String, geometryType: Int, geometryProp: Int): AttributeDescriptor = {
    logger.info("读取gdb的图形字段名称为:" + name)
    val len = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val flags = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    val nullable = (flags & 1) == 1
    //sr
    val srLen = standardInput.readShort(ByteOrder.LITTLE_ENDIAN)
    // srLen is a byte count; halving it gives UTF-16 characters, so 120 bytes are read as 60
    // characters of spatial-reference text, which GET_CRS_WKT turns into the CRS.
    val srChars = srLen /2
    val sr = standardInput.readUTF16String(srChars,ByteOrder.LITTLE_ENDIAN)
    val crs: CoordinateReferenceSystem = GET_CRS_WKT(sr)
    //判断z,m维情况
    var hasZ: Boolean = false
    var hasM: Boolean = false
    val zAndM = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    // Only 5 (Z) and 7 (Z and M) enable extra dimensions; every other value leaves both off. This
    // decides which of the following doubles exist in the stream.
    if (zAndM == 5) {
      hasZ = true
      hasM = false
    } else if (zAndM == 7) {
      hasZ = true
      hasM = true
    } else {
      hasZ = false
      hasM = false
    }
    // 偏移response
    val xOrig = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    val yOrig =  standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    val xyScale = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    // mOrigin
    val mOrig = if (hasM)
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0
    // mScale
    val mScale = if (hasM)
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0
    // zOrigin
    val zOrig = if (hasZ)
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0
    // zScale
    val zScale = if (hasZ)
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0

    // xy tolerance
    val xyTolerance = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    // m tolerance
    val mTolerance = if (hasM) standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0
    // z tolerance
    val zTolerance = if (hasZ) standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    else 0
    // box bounds
    val xmin = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    val ymin = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    val xmax = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    val ymax = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    // JTS Envelope takes x1, x2, y1, y2, so the argument order differs from the read order of
    // xmin, ymin, xmax, ymax.
    var bbox  = new Envelope(xmin, xmax, ymin, ymax)

    // Each bound is compared with Double.NaN through equals; on a match the box is replaced by an
    // empty Envelope rather than one built from NaN coordinates.
    if (Double.NaN.equals(xmin) || Double.NaN.equals(xmax) || Double.NaN.equals(ymin) || Double.NaN.equals(ymax)) {
      bbox = new Envelope()
    }

    // radial translate and scale
    if ((geometryProp & 0x40) != 0) {
      // xOriginRT
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
      // yOriginRT
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    }else{
      // Without bit 0x40 the two doubles are absent and hasZ is cleared, so Z origin and scale are
      // left out of the user data even when zAndM was 5 or 7.
      hasZ =false
    }

    // m and z radial translate and scale
    if ((geometryProp & 0x80) != 0) {
      // Two doubles are consumed only under bit 0x80; without it hasM is cleared the same way,
      // which drops the M entries below.
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
      standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
    }else{
      hasM = false
    }
    // numfid16
    val numfid16 = standardInput.readByte(ByteOrder.LITTLE_ENDIAN)
    // The grid-size count is an unsigned 32-bit value, so the loop counter is a Long; each
    // iteration consumes one double resolution.
    val nGridSizeCount = standardInput.readUnsignedInt(ByteOrder.LITTLE_ENDIAN)
    val m_adfSpatialIndexGridResolution = new ArrayBuffer[Double]()
    var i = 0L
    while (i < nGridSizeCount) {
      val dfGridResolution = standardInput.readDouble(ByteOrder.LITTLE_ENDIAN)
      m_adfSpatialIndexGridResolution.append(dfGridResolution)
      i += 1
    }

    // User data holds the alias plus the X/Y origin and scale as strings. Z and M entries are
    // added only when their flags survived the checks above, and the geometry type code is always
    // added.
    val userMap = new java.util.HashMap[String, String]()
    userMap.put(FieldOpt.FIELD_ALIAS, alias)
    userMap.put(GDBGeometryMeta.X_ORIG, xOrig.toString)
    userMap.put(GDBGeometryMeta.XY_SCALE, xyScale.toString)
    userMap.put(GDBGeometryMeta.Y_ORIG, yOrig.toString)

    if (hasZ) {
      userMap.put(GDBGeometryMeta.Z_ORIG, zOrig.toString)
      userMap.put(GDBGeometryMeta.Z_SCALE, zScale.toString)
    }
    if (hasM) {
      userMap.put(GDBGeometryMeta.M_ORIG, mOrig.toString)
      userMap.put(GDBGeometryMeta.M_SCALE, mScale.toString)
    }

    userMap.put(GDBGeometryMeta.GEOMETRY_TYPE, geometryType.toString)

    // The String map is cast to Map[AnyRef, AnyRef] to match the descriptor factory, and the
    // binding is the generic JTS Geometry class.
    SimpleFeatureTypeUtils.createGeometryDescriptor(name,
      userMap.asInstanceOf[java.util.Map[AnyRef, AnyRef]],
      crs,
      bbox,
      classOf[Geometry], nullable)
  }

  /**
   * These are the codes carried in a field's type byte; readField compares them as Int values
   * against that signed byte.
   */
  private[filegdb] object GDBType {
    val INT16 = 0
    val INT32 = 1
    val FLOAT32 = 2
    val FLOAT64 = 3
    val STRING = 4
    val DATE = 5
    val OID = 6
    val SHAPE = 7
    val BINARY = 8
    val RASTER = 9
    val UUID = 10
    val GUID = 11
    val XML = 12
  }

  /**
   * FIELD_ALIAS is the user-data key under which every reader in this object stores the alias.
   */
  object FieldOpt {
    val FIELD_ALIAS: String = "field.alias"
  }

}
