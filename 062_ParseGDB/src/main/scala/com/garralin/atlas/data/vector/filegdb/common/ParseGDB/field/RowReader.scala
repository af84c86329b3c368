/*
 * Turns the raw bytes of one table row into field values by choosing a per-field decoder from each
 * field's type code. RowReader builds one FieldReader per field when it is created, indexing
 * fieldTypes and attributeDescriptors in parallel. All readers share the caller's ByteBuffer and
 * advance its position, so values must be read in field order. Each reader uses the buffer's
 * current byte order and throws IoException when a declared length runs past the remaining bytes.
 */
package com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field

import com.garralin.atlas.common.error.{IoException, NotSupportException}
import com.garralin.atlas.common.io.RichByteBuffer
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.crs.FIND_SRID
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.field.HeaderFieldParser.GDBType
import com.garralin.atlas.data.vector.serialization.common.{GeometryDeserializer, GeometryDeserializerFactory}
import com.garralin.atlas.data.vector.serialization.esri.filegdb.FileGdbGeometryDeserializer
import org.locationtech.jts.geom._
import org.opengis.feature.`type`.{AttributeDescriptor, GeometryDescriptor}

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Date
import scala.collection.JavaConverters._

/**
 * Contract for one field decoder: read exactly one value starting at the buffer's current position
 * and leave the position just after it.
 */
trait FieldReader[T]{
  /**
   * oid is the row's object id, supplied by the caller; only OIDReader uses it.
   */
  def readValue(byteBuffer: ByteBuffer, oid: Int): T
}

class Int16Reader extends  FieldReader[Short]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Short = {
    byteBuffer.getShort
  }
}

class Int32Reader extends  FieldReader[Int]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Int = {
    byteBuffer.getInt
  }
}

class Float32Reader extends  FieldReader[Float]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Float = {
    byteBuffer.getFloat
  }
}

class Float64Reader extends  FieldReader[Double]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Double = {
    byteBuffer.getDouble
  }
}

class TimestampReader extends  FieldReader[Date]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Date = {
    val dfVal = byteBuffer.getDouble
    // days since 1899-12-30 converted to seconds since the Unix epoch
    val dfSeconds = (dfVal - 25569.0) * 3600.0 * 24.0
    if (dfSeconds.isNaN || dfSeconds < Double.MinValue + 1000 || dfSeconds > Double.MaxValue)
      throw IoException("\u8bfb\u53d6\u5230\u7684\u9ed8\u8ba4\u65f6\u95f4\u7684\u503c\u65e0\u6cd5\u8f6c\u5316\u4e3a\u65f6\u95f4\u7c7b\u578b")
    //注意Java时间戳与c、python的不同，精确到毫秒
    new Date(dfSeconds.toLong * 1000)
  }
}

class StringReader extends  FieldReader[String]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): String = {
    // The value is a variable-length unsigned length prefix followed by that many UTF-8 bytes,
    // e.g. prefix 5 then five bytes.
    val fieldSize = RichByteBuffer(byteBuffer).readVarUInt()
    if (fieldSize < 0 || fieldSize > byteBuffer.remaining())
      throw IoException(s"字段长度超出数据范围:$fieldSize")
    val stringBytes = new Array[Byte](fieldSize.toInt)
    try{
      byteBuffer.get(stringBytes)
    }catch {
      case ex: Throwable => {
        println(1)
      }
    }
    new String(stringBytes ,StandardCharsets.UTF_8)
  }
}

/**
 * Consumes no bytes from the buffer; the value comes entirely from the oid argument.
 */
class OIDReader extends  FieldReader[Int]{
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Int = {
    oid
  }
}

class BinaryReader extends FieldReader[Array[Byte]] {
  override def readValue(byteBuffer: ByteBuffer, oid: Int): Array[Byte] = {
    // Same length-prefixed layout as strings, but the bytes are returned undecoded.
    val fieldSize = RichByteBuffer(byteBuffer).readVarUInt()
    if (fieldSize < 0 || fieldSize > byteBuffer.remaining())
      throw IoException(s"字段长度超出数据范围:$fieldSize")
    val stringBytes = new Array[Byte](fieldSize.toInt)
    byteBuffer.get(stringBytes)
    stringBytes
  }
}

class UUIDReader extends FieldReader[String] {
  override def readValue(byteBuffer: ByteBuffer, oid: Int): String = {
    val b = new Array[Byte](16)
    // Reads 16 bytes. The first three groups are byte-reversed and the last eight bytes keep their
    // order, so bytes 00..0F format as {03020100-0504-0706-0809-0A0B0C0D0E0F}.
    byteBuffer.get(b)
    "{%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X}"
        .format(b(3), b(2), b(1), b(0), b(5), b(4), b(7), b(6),
                b(8), b(9), b(10), b(11), b(12), b(13), b(14), b(15))
  }
}

/**
 * Decodes one length-prefixed shape blob into a JTS Geometry whose factory carries the field's
 * srid.
 */
class GeometryReader(userMap:java.util.Map[AnyRef, AnyRef], srid: Int) extends FieldReader[Geometry] with LazyLogging {
  val geometryDeserializer: GeometryDeserializer = getDeserializer

  val gf = new GeometryFactory(new PrecisionModel(), srid)

  def getDeserializer: GeometryDeserializer = {
    // The right-hand map wins on duplicate keys, so the deserializer key is always FILE_GDB
    // whatever the field's user data holds.
    val gdParams = userMap.asScala.toMap ++
      Map(GeometryDeserializer.DESERIALIZER -> FileGdbGeometryDeserializer.FILE_GDB)
    GeometryDeserializerFactory.getDeserializer(gdParams)
  }

  override def readValue(byteBuffer: ByteBuffer, oid: Int): Geometry = {
    val geometryLength = RichByteBuffer(byteBuffer).readVarUInt()
    // Measured after the length prefix, so geometryLength covers the type code and the shape
    // bytes.
    val startPosition = byteBuffer.position()
    val geometryType = RichByteBuffer(byteBuffer).readVarUInt().toInt

    val geometry = geometryDeserializer.deserializer(byteBuffer, geometryType, gf)
    val endPosition = byteBuffer.position()

    // skip the bytes the deserializer did not consume
    if ((endPosition - startPosition) < geometryLength) {
      // Example: geometryLength 40 with 32 bytes consumed moves the position forward 8 bytes to
      // the next field; if the deserializer consumed 40 or more, the position is left alone.
      val skipLength = geometryLength - (endPosition - startPosition)
      if (skipLength > byteBuffer.remaining())
        throw IoException(s"几何长度超出数据范围:$geometryLength")
      byteBuffer.position(endPosition + skipLength.toInt)
    }
    geometry
  }
}

/**
 * attributeDescriptors and fieldTypes must line up index by index, with one entry per stored
 * field.
 */
class RowReader(attributeDescriptors: Seq[AttributeDescriptor], fieldTypes: Seq[Byte]) {

  val fieldReaders: Array[FieldReader[_]] = init()

  def init(): Array[FieldReader[_]] = {
    val tmpReaders = new Array[FieldReader[_]](fieldTypes.length)

    for (i <- fieldTypes.indices) {
      tmpReaders(i) = fieldTypes(i) match {
        case GDBType.INT16 => new Int16Reader()
        case GDBType.INT32 => new Int32Reader()
        case GDBType.FLOAT32 => new Float32Reader()
        case GDBType.FLOAT64 => new Float64Reader()
        case GDBType.DATE => new TimestampReader()
        case GDBType.STRING => new StringReader()
        case GDBType.OID => new OIDReader()
        // A SHAPE field's descriptor must be a GeometryDescriptor, or the cast fails while the
        // readers are being built.
        case GDBType.SHAPE => new GeometryReader(attributeDescriptors(i).getUserData, FIND_SRID(attributeDescriptors(i).asInstanceOf[GeometryDescriptor].getCoordinateReferenceSystem))
        case GDBType.BINARY => new BinaryReader()
        case GDBType.UUID => new UUIDReader()
        case GDBType.GUID => new UUIDReader() //待验证前两类UUID和GUID是否一致
        case GDBType.XML => new StringReader()//提出来的就是string
        // An unknown type code makes construction fail, before any row is read.
        case _ => throw NotSupportException(s"\u4e0d\u652f\u6301\u5f53\u524d\u7c7b\u578b\u7684\u6570\u636e\u683c\u5f0f\u89e3\u6790:${fieldTypes(i)}")
      }
    }
    tmpReaders
  }

  /**
   * Boxes the reader's result so primitive values come back as AnyRef. Calls must follow field
   * order because each read moves the shared buffer position.
   */
  def getValue(byteBuffer: ByteBuffer, fieldIndex:Int, oid: Int): AnyRef = {
    fieldReaders(fieldIndex).readValue(byteBuffer, oid).asInstanceOf[AnyRef]
  }
}
