/*
 * Turns the body of a FileGDB geometry blob, read from the buffer position just past the geometry
 * type, into a JTS geometry, rescaling the stored integers with the layer's origin and scale from
 * params. deserializer takes the low byte of geometryType as the shape code and gets the Z, M and
 * curve flags from the high bits for codes 50 to 54, or from fixed code sets otherwise. It then
 * hands off to the point, multipoint or part readers. Each reader consumes the buffer as it goes,
 * so the order of reads must follow the blob layout.
 */
package com.garralin.atlas.data.vector.serialization.esri.filegdb

import java.nio.ByteBuffer

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.io.RichByteBuffer
import com.garralin.atlas.data.vector.serialization.common.{GeometryDeserializer, GeometryDeserializerFactory}
import com.garralin.atlas.data.vector.serialization.esri.filegdb.FileGdbGeometryDeserializer._
import com.garralin.atlas.data.vector.serialization.esri.shapefile.ShpGeometryDeserializer
import org.locationtech.jts.geom._

/**
 * FileGDB 压缩几何(类型之后的部分)读取: 坐标按 (值-1)/scale+origin 或累计增量/scale+origin 还原
 *
 * @param params 图层几何字段的坐标原点与比例(GDBGeometryMeta)
 */
class FileGdbGeometryDeserializer(params: Map[String, String]) extends GeometryDeserializer {

  /**
   * Missing keys fall back to origin 0 and scale 1, so raw integers pass through unchanged; a
   * non-numeric value fails when the reader is built.
   */
  private val xOrig = params.getOrElse(GDBGeometryMeta.X_ORIG, "0").toDouble
  private val yOrig = params.getOrElse(GDBGeometryMeta.Y_ORIG, "0").toDouble
  private val xyScale = params.getOrElse(GDBGeometryMeta.XY_SCALE, "1").toDouble
  private val zOrig = params.getOrElse(GDBGeometryMeta.Z_ORIG, "0").toDouble
  private val zScale = params.getOrElse(GDBGeometryMeta.Z_SCALE, "1").toDouble
  private val mScale = params.getOrElse(GDBGeometryMeta.M_SCALE, "1").toDouble

  override def deserializer(byteBuffer: ByteBuffer, geometryType: Int, gf: GeometryFactory): Geometry = {
    val shapeType = geometryType & 0xff
    // Only codes 50 to 54 carry Z, M and curve bits in the upper part of geometryType; for the
    // others Z_TYPES and M_TYPES decide.
    val general = shapeType >= 50 && shapeType <= 54
    val hasZ = if (general) (geometryType & HAS_Z_FLAG) != 0 else Z_TYPES.contains(shapeType)
    val hasM = if (general) (geometryType & HAS_M_FLAG) != 0 else M_TYPES.contains(shapeType)
    val hasCurves = general && (geometryType & HAS_CURVES_FLAG) != 0
    shapeType match {
      case 0 => null
      case 1 | 9 | 11 | 21 | 52 => readPoint(byteBuffer, hasZ, gf)
      case 8 | 18 | 20 | 28 | 53 =>
        val numPoints = readUInt(byteBuffer)
        if (numPoints == 0) gf.createMultiPoint()
        else {
          skipBox(byteBuffer)
          gf.createMultiPointFromCoords(readCoordinates(byteBuffer, numPoints, hasZ, hasM))
        }
      case 3 | 10 | 13 | 23 | 50 =>
        val parts = readParts(byteBuffer, hasZ, hasM, hasCurves)
        if (parts.isEmpty) gf.createLineString()
        else if (parts.length == 1) gf.createLineString(parts.head)
        else gf.createMultiLineString(parts.map(p => gf.createLineString(p)).toArray)
      case 5 | 15 | 19 | 25 | 51 =>
        val parts = readParts(byteBuffer, hasZ, hasM, hasCurves)
        if (parts.isEmpty) gf.createPolygon() else ShpGeometryDeserializer.toPolygonal(parts, gf)
      case t => throw NotSupportException(s"不支持当前FileGDB几何类型:$t")
    }
  }

  private def readUInt(byteBuffer: ByteBuffer): Int = RichByteBuffer(byteBuffer).readVarUInt().toInt

  private def readPoint(byteBuffer: ByteBuffer, hasZ: Boolean, gf: GeometryFactory): Geometry = {
    val x = RichByteBuffer(byteBuffer).readVarUInt()
    val y = RichByteBuffer(byteBuffer).readVarUInt()
    // A stored x of 0 marks an empty point; y has already been consumed by then, and no Z is read.
    if (x == 0) return gf.createPoint()
    // Stored values are offset by one: with x = 1101, xyScale = 10 and xOrig = 100, the result is
    // (1101 - 1) / 10 + 100 = 210.
    val coordinate = new Coordinate((x - 1) / xyScale + xOrig, (y - 1) / xyScale + yOrig)
    if (hasZ) coordinate.setZ((RichByteBuffer(byteBuffer).readVarUInt() - 1) / zScale + zOrig)
    gf.createPoint(coordinate)
  }

  private def skipBox(byteBuffer: ByteBuffer): Unit = (0 until 4).foreach(_ => RichByteBuffer(byteBuffer).readVarUInt())

  private def readCoordinates(byteBuffer: ByteBuffer, numPoints: Int, hasZ: Boolean, hasM: Boolean): Array[Coordinate] = {
    // Single-element arrays hold the running total that each delta is added to, so deltas 200 then
    // 50 with scale 10 and origin 0 give x = 20, then 25.
    val dx = Array(0L)
    val dy = Array(0L)
    val coordinates = Array.fill(numPoints) {
      RichByteBuffer(byteBuffer).readVarIntAndAddNoCheck(dx)
      RichByteBuffer(byteBuffer).readVarIntAndAddNoCheck(dy)
      new Coordinate(dx(0) / xyScale + xOrig, dy(0) / xyScale + yOrig)
    }
    // All Z values come after the full run of XY pairs and use their own accumulator, which starts
    // at 0.
    if (hasZ) {
      val dz = Array(0L)
      coordinates.foreach(c => {
        RichByteBuffer(byteBuffer).readVarIntAndAddNoCheck(dz)
        c.setZ(dz(0) / zScale + zOrig)
      })
    }
    if (hasM && byteBuffer.hasRemaining) {
      // m值不参与几何构建, 按增量读过
      val dm = Array(0L)
      coordinates.foreach(_ => RichByteBuffer(byteBuffer).readVarIntAndAddNoCheck(dm))
    }
    coordinates
  }

  private def readParts(byteBuffer: ByteBuffer, hasZ: Boolean, hasM: Boolean, hasCurves: Boolean): Seq[Array[Coordinate]] = {
    val numPoints = readUInt(byteBuffer)
    // On a zero point count nothing further is read and no parts are returned.
    if (numPoints == 0) return Seq()
    val numParts = readUInt(byteBuffer)
    // The curve count is read only to move the buffer past it.
    if (hasCurves) readUInt(byteBuffer)
    skipBox(byteBuffer)
    // Counts are stored for every part but the last, which gets the remainder: 10 points, 2 parts
    // and counts [4] give sizes [4, 6].
    val counts = (0 until numParts - 1).map(_ => readUInt(byteBuffer))
    val coordinates = readCoordinates(byteBuffer, numPoints, hasZ, hasM)
    val sizes = counts :+ (numPoints - counts.sum)
    var start = 0
    sizes.map(size => {
      val part = coordinates.slice(start, start + size)
      start += size
      part
    })
  }
}

object FileGdbGeometryDeserializer {
  val FILE_GDB = "filegdb"

  /**
   * The flags are tested by masking the full geometryType, and the sign bit is included in that
   * test.
   */
  val HAS_Z_FLAG: Int = 0x80000000
  val HAS_M_FLAG: Int = 0x40000000
  val HAS_CURVES_FLAG: Int = 0x20000000

  private val Z_TYPES = Set(9, 11, 18, 20, 10, 13, 15, 19)
  private val M_TYPES = Set(11, 21, 18, 28, 13, 23, 15, 25)

  /**
   * 几何字段用户数据中的坐标参数键
   */
  object GDBGeometryMeta {
    val X_ORIG = "atlas.filegdb.geometry.x.origin"
    val Y_ORIG = "atlas.filegdb.geometry.y.origin"
    val XY_SCALE = "atlas.filegdb.geometry.xy.scale"
    val Z_ORIG = "atlas.filegdb.geometry.z.origin"
    val Z_SCALE = "atlas.filegdb.geometry.z.scale"
    val M_ORIG = "atlas.filegdb.geometry.m.origin"
    val M_SCALE = "atlas.filegdb.geometry.m.scale"
    val GEOMETRY_TYPE = "atlas.filegdb.geometry.type"
  }
}

class FileGdbGeometryDeserializerFactory extends GeometryDeserializerFactory {
  override def canProcess(name: String): Boolean = FileGdbGeometryDeserializer.FILE_GDB.equalsIgnoreCase(name)

  override def createDeserializer(params: Map[String, String]): GeometryDeserializer = new FileGdbGeometryDeserializer(params)
}
