/*
 * Reads and writes the 100-byte shapefile main-file header and round-trips it through JSON. read
 * checks the magic number and the version, and converts the stored length from 16-bit words to
 * bytes. write emits the constants, the length halved back into words, the shape type and the XY
 * bounds, then zero-fills the Z and M ranges. The companion object builds headers from envelopes
 * and plugs a json4s CustomSerializer into serialize and deserialize.
 */
package com.garralin.atlas.data.vector.shapefile.common.shp

import java.nio.ByteOrder

import com.garralin.atlas.common.error.IoException
import com.garralin.atlas.common.io.{RichStandardInput, RichStandardOutput, StandardInput, StandardOutput}
import com.garralin.atlas.data.vector.serialization.common.GeometryType
import org.json4s.jackson.Serialization.{read, write}
import org.json4s.{CustomSerializer, DefaultFormats, Formats}
import org.json4s.JsonAST.{JDouble, JField, JInt, JLong, JObject}
import org.json4s.JsonDSL._
import org.locationtech.jts.geom.Envelope

/**
 *
 *  shp头文件
 *
 */
class ShpHeader {
  //16进制0x0000270a
  private var fileCode: Int = -1

  //16进制0x000003E8
  private var version: Int = -1

  //字节长度
  private var fileLength: Long = -1L

  /**
   * Stays GeometryType.UNDEFINED until read, the auxiliary constructor or deserialization sets it.
   */
  private var shapeType: Int = GeometryType.UNDEFINED

  //坐标范围
  var minX: Double = 0.0
  var minY: Double = 0.0
  var maxX: Double = 0.0
  var maxY: Double = 0.0

  /**
   * Sets only the shape type, the length and the bounds; fileCode and version keep -1 until read
   * or deserialize fills them, while write emits the constants anyway.
   */
  def this(geometryType: Int,
           fileLength: Long,
           minX: Double,
           minY: Double,
           maxX: Double,
           maxY: Double) {
    this()

    this.shapeType = geometryType
    this.fileLength = fileLength

    this.minX = minX
    this.minY = minY
    this.maxX = maxX
    this.maxY = maxY
  }

  /**
   * Built on first access and then fixed, so later changes to minX..maxY (for example a read after
   * access) do not reach getEnvelope.
   */
  lazy val envelope = new Envelope(minX, maxX, minY, maxY)

  /**
   * Reads the first 28 bytes big-endian and the next 72 little-endian, 100 bytes in all, and
   * throws IoException on a bad magic or version.
   */
  def read(standardInput: StandardInput): Unit = {
    //回到文件头
    if (standardInput.position != 0)
      standardInput.seek(0)

    //file code
    var byteBuffer = standardInput.getByteBuffer(28, ByteOrder.BIG_ENDIAN)
    // The magic is checked before any other field is parsed, so a foreign file fails fast.
    fileCode = byteBuffer.getInt
    checkMagic()

    //unused
    byteBuffer.position(byteBuffer.position + 5 * 4)

    //file length
    fileLength = (byteBuffer.getInt & 0XFFFFFFFFL) * 2

    //version
    byteBuffer = standardInput.getByteBuffer(72, ByteOrder.LITTLE_ENDIAN)
    // The switch to little-endian starts here: version, shape type and bounds use that order.
    version = byteBuffer.getInt
    checkVersion()

    //shape type
    shapeType = byteBuffer.getInt

    //envelope
    minX = byteBuffer.getDouble
    minY = byteBuffer.getDouble
    maxX = byteBuffer.getDouble
    maxY = byteBuffer.getDouble

    // Resets only the position and limit, not the bytes.
    byteBuffer.clear()
  }

  /**
   * Writes at the output's current position without seeking, so the caller must position at 0. The
   * length goes out in 16-bit words: 100 bytes becomes 50, and an odd byte count is truncated.
   */
  def write(standardOutput: StandardOutput): Unit = {
    //file code
    standardOutput.writeInt(ShpHeader.MAGIC, ByteOrder.BIG_ENDIAN)

    //unused
    for (_ <- 0 until 5)
      standardOutput.writeInt(0, ByteOrder.BIG_ENDIAN)

    //file length
    standardOutput.writeInt((fileLength / 2).toInt, ByteOrder.BIG_ENDIAN)

    //version
    standardOutput.writeInt(ShpHeader.VERSION, ByteOrder.LITTLE_ENDIAN)

    //shape type
    standardOutput.writeInt(shapeType, ByteOrder.LITTLE_ENDIAN)

    //envelope
    standardOutput.writeDouble(minX, ByteOrder.LITTLE_ENDIAN)
    standardOutput.writeDouble(minY, ByteOrder.LITTLE_ENDIAN)
    standardOutput.writeDouble(maxX, ByteOrder.LITTLE_ENDIAN)
    standardOutput.writeDouble(maxY, ByteOrder.LITTLE_ENDIAN)

    //z, m
    for (_ <- 0 until 8)
      // These eight zero ints stand in for the Z and M ranges, 32 bytes that close the 100-byte
      // header.
      standardOutput.writeInt(0, ByteOrder.BIG_ENDIAN)
  }

  private def checkVersion(): Unit = {
    if (version != ShpHeader.VERSION) {
      val msg = s"不支持当前版本$version，期望版本为:${ShpHeader.VERSION}"
      throw IoException(msg)
    }
  }

  private def checkMagic(): Unit = {
    if (fileCode != ShpHeader.MAGIC) {
      val msg = s"错误的常量，期望值为${ShpHeader.MAGIC}, " +
        s"实际值为${fileCode}"
      throw IoException(msg)
    }
  }

  def getFileLength: Long = {
    fileLength
  }

  def getShapeType: Int = {
    shapeType
  }

  def getEnvelope: Envelope = {
    envelope
  }
}

object ShpHeader {
  val MAGIC: Int = 9994
  val VERSION: Int = 1000

  def apply(): ShpHeader = new ShpHeader()

  /**
   * Only the bounds are set; the shape type stays UNDEFINED and the length stays -1.
   */
  def apply(envelope: Envelope): ShpHeader = {
    val shpHeader = new ShpHeader()
    shpHeader.minX = envelope.getMinX
    shpHeader.maxX = envelope.getMaxX
    shpHeader.minY = envelope.getMinY
    shpHeader.maxY = envelope.getMaxY
    shpHeader
  }

  def apply(geometryType: Int,
            fileLength: Long,
            envelope: Envelope): ShpHeader = {

    new ShpHeader(
      geometryType,
      fileLength,
      envelope.getMinX,
      envelope.getMinY,
      envelope.getMaxX,
      envelope.getMaxY)
  }

  /**
   * 序列化说明
   */
  class ShpHeaderSerializer extends CustomSerializer[ShpHeader](format => (
    {
      // The match needs every field in exactly this order; any other order or a missing field
      // falls through to the default header.
      case JObject(JField("fileCode", JInt(fileCode)) ::
        JField("fileLength", JInt(fileLength)) ::
        JField("shapeType", JInt(shapeType)) ::
        JField("version", JInt(version)) ::
        JField("minX", JDouble(minX)) ::
        JField("minY", JDouble(minY)) ::
        JField("maxX", JDouble(maxX)) ::
        JField("maxY", JDouble(maxY)) :: _) =>
        val shpHeader = new ShpHeader(shapeType.toInt, fileLength.toLong, minX, minY, maxX, maxY)
        shpHeader.fileCode = fileCode.toInt
        shpHeader.version = version.toInt
        shpHeader
      // Malformed JSON is not rejected; it yields a header full of -1 defaults.
      case _ => new ShpHeader
    },
    {
      case shpHeader: ShpHeader =>
        ("fileCode" -> JInt(shpHeader.fileCode)) ~
          ("fileLength" -> JLong(shpHeader.fileLength)) ~
          ("shapeType" -> JInt(shpHeader.shapeType)) ~
          ("version" -> JInt(shpHeader.version)) ~
          ("minX" -> JDouble(shpHeader.minX)) ~
          ("minY" -> JDouble(shpHeader.minY)) ~
          ("maxX" -> JDouble(shpHeader.maxX)) ~
          ("maxY" -> JDouble(shpHeader.maxY))
    }
  ))

  def serialize(shpHeader: ShpHeader): String = {
    // The formats are rebuilt on every call to include the custom serializer.
    implicit val formats: Formats = DefaultFormats + new ShpHeaderSerializer
    write[ShpHeader](shpHeader)
  }

  def deserialize(shpHeaderString: String): ShpHeader = {
    implicit val formats: Formats = DefaultFormats + new ShpHeaderSerializer
    read[ShpHeader](shpHeaderString)
  }
}
