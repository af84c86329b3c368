/*
 * Decodes the body of one shapefile record into JTS geometry, choosing the path by the record's
 * type code. Points read two or three doubles. Multipoints, polylines and polygons skip the
 * bounding box, read the counts and part start indexes, then read the x/y pairs and any z values.
 * toPolygonal sorts polygon rings into shells and holes by their winding. Measure values are never
 * read, and getDouble uses the buffer's byte order, so the caller must set the buffer to little
 * endian as the shapefile format requires.
 */
package com.garralin.atlas.data.vector.serialization.esri.shapefile

import java.nio.ByteBuffer

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.data.vector.serialization.common.{GeometryDeserializer, GeometryDeserializerFactory}
import org.locationtech.jts.algorithm.{Orientation, PointLocation}
import org.locationtech.jts.geom._

import scala.collection.mutable.ArrayBuffer

/**
 * shapefile 几何记录内容读取(类型字段之后), 支持二维、z、m类型; 空记录返回null
 * @param layerDimension 图层几何维度(0 点, 1 线, 2 面)
 */
class ShpGeometryDeserializer(layerDimension: Int) extends GeometryDeserializer {

  override def deserializer(byteBuffer: ByteBuffer, geometryType: Int, gf: GeometryFactory): Geometry = {
    geometryType match {
      case ShpType.NULL => null
      // POINTM reads only x and y, so the measure that follows stays unread in the buffer.
      case ShpType.POINT | ShpType.POINTM =>
        gf.createPoint(new Coordinate(byteBuffer.getDouble, byteBuffer.getDouble))
      case ShpType.POINTZ =>
        gf.createPoint(new Coordinate(byteBuffer.getDouble, byteBuffer.getDouble, byteBuffer.getDouble))
      case ShpType.MULTIPOINT | ShpType.MULTIPOINTZ | ShpType.MULTIPOINTM =>
        skipBox(byteBuffer)
        val numPoints = byteBuffer.getInt
        val coordinates = readPoints(byteBuffer, numPoints, geometryType == ShpType.MULTIPOINTZ)
        gf.createMultiPointFromCoords(coordinates)
      case ShpType.POLYLINE | ShpType.POLYLINEZ | ShpType.POLYLINEM =>
        val parts = readParts(byteBuffer, geometryType == ShpType.POLYLINEZ)
        val lines = parts.map(p => gf.createLineString(p))
        // One part gives a LineString and several give a MultiLineString. Zero parts give an empty
        // MultiLineString.
        if (lines.length == 1) lines.head else gf.createMultiLineString(lines.toArray)
      case ShpType.POLYGON | ShpType.POLYGONZ | ShpType.POLYGONM =>
        ShpGeometryDeserializer.toPolygonal(readParts(byteBuffer, geometryType == ShpType.POLYGONZ), gf)
      case t => throw NotSupportException(s"不支持当前shp几何类型:$t(图层维度:$layerDimension)")
    }
  }

  /**
   * The 32 bytes are the bounding box: four doubles for xmin, ymin, xmax and ymax.
   */
  private def skipBox(byteBuffer: ByteBuffer): Unit = byteBuffer.position(byteBuffer.position() + 32)

  private def readPoints(byteBuffer: ByteBuffer, numPoints: Int, hasZ: Boolean): Array[Coordinate] = {
    // Array.fill evaluates its argument once per element, so each coordinate reads the next x/y
    // pair in order.
    val coordinates = Array.fill(numPoints)(new Coordinate(byteBuffer.getDouble, byteBuffer.getDouble))
    if (hasZ) {
      //z范围
      byteBuffer.position(byteBuffer.position() + 16)
      coordinates.foreach(_.setZ(byteBuffer.getDouble))
    }
    coordinates
  }

  private def readParts(byteBuffer: ByteBuffer, hasZ: Boolean): Seq[Array[Coordinate]] = {
    skipBox(byteBuffer)
    val numParts = byteBuffer.getInt
    val numPoints = byteBuffer.getInt
    val starts = Array.fill(numParts)(byteBuffer.getInt)
    val coordinates = readPoints(byteBuffer, numPoints, hasZ)
    // Example: with 2 parts, 10 points and starts [0, 6], the slices are points 0 to 5 and 6 to 9.
    // The last part always runs to numPoints.
    starts.indices.map(i => coordinates.slice(starts(i), if (i + 1 < numParts) starts(i + 1) else numPoints))
  }
}

object ShpGeometryDeserializer {
  //图层几何维度参数
  val LAYER_DIMENSION = "atlas.geometry.shp.layer.dimension"

  /**
   * 顺时针环为外环, 逆时针环为包含它的外环的内环
   */
  def toPolygonal(rings: Seq[Array[Coordinate]], gf: GeometryFactory): Geometry = {
    // Each shell carries the holes assigned to it. Holes are collected first and placed only after
    // all shells are known, so the order of rings in the record does not matter.
    val shells = ArrayBuffer[(LinearRing, ArrayBuffer[LinearRing])]()
    val holes = ArrayBuffer[LinearRing]()
    rings.foreach(ring => {
      // A ring that is not closed gets a copy of its first point appended.
      val closed = if (ring.head.equals2D(ring.last)) ring else ring :+ ring.head.copy()
      val linearRing = gf.createLinearRing(closed)
      // A counter-clockwise ring becomes a hole. Any other ring becomes a new shell with no holes
      // yet.
      if (closed.length > 3 && Orientation.isCCW(closed)) holes.append(linearRing)
      else shells.append((linearRing, ArrayBuffer[LinearRing]()))
    })
    holes.foreach(hole => {
      // A hole goes to the first shell whose envelope covers the hole's envelope and whose ring
      // contains the hole's first point. The cheap envelope test comes first.
      val shell = shells.find(s => s._1.getEnvelopeInternal.covers(hole.getEnvelopeInternal) &&
        PointLocation.isInRing(hole.getCoordinateN(0), s._1.getCoordinates))
      if (shell.isDefined) shell.get._2.append(hole)
      else shells.append((gf.createLinearRing(hole.getCoordinates.reverse), ArrayBuffer[LinearRing]()))
    })
    val polygons = shells.map(s => gf.createPolygon(s._1, s._2.toArray))
    // One polygon is returned as a Polygon, and more than one as a MultiPolygon.
    if (polygons.length == 1) polygons.head else gf.createMultiPolygon(polygons.toArray)
  }
}

class ShpGeometryDeserializerFactory extends GeometryDeserializerFactory {
  override def canProcess(name: String): Boolean = ShpGeometrySerializer.SHP.equalsIgnoreCase(name)

  override def createDeserializer(params: Map[String, String]): GeometryDeserializer =
    // A missing layer dimension defaults to -1, and a non-numeric value throws
    // NumberFormatException. The dimension is used only in error messages.
    new ShpGeometryDeserializer(params.getOrElse(ShpGeometryDeserializer.LAYER_DIMENSION, "-1").toInt)
}
