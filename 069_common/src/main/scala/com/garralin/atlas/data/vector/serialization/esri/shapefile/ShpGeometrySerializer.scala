/*
 * Encodes 2D points, multipoints, polylines and polygons into shapefile record bodies. getLength
 * and serializer share one layout: getLength includes the 4-byte type field that the caller
 * writes, and serializer allocates that length minus 4 and fills it in little-endian order.
 * getParts turns polygon shells clockwise and holes counter-clockwise, which is the winding
 * ShpGeometryDeserializer.toPolygonal reads back. Z, M and null types are rejected by getLength
 * before anything is written.
 */
package com.garralin.atlas.data.vector.serialization.esri.shapefile

import java.nio.{ByteBuffer, ByteOrder}

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.io.StandardOutput
import com.garralin.atlas.data.vector.serialization.common.{GeometrySerializer, GeometrySerializerFactory}
import org.locationtech.jts.algorithm.Orientation
import org.locationtech.jts.geom._

import scala.collection.mutable.ArrayBuffer

/**
 * shapefile 二维几何记录内容写出(类型字段之后), 面的外环顺时针、内环逆时针
 */
class ShpGeometrySerializer extends GeometrySerializer {

  override def getLength(geometryType: Int, geometry: Geometry): Int = {
    geometryType match {
      // Point: the type field plus x and y, 20 bytes.
      case ShpType.POINT => 4 + 16
      // Multipoint: type, box (32), count (4) and 16 bytes per point. For example, 3 points give 4
      // + 32 + 4 + 48 = 88.
      case ShpType.MULTIPOINT => 4 + 32 + 4 + 16 * geometry.getNumPoints
      case ShpType.POLYLINE | ShpType.POLYGON =>
        // Polyline or polygon: type, box plus the part and point counts (40), a 4-byte start per
        // part and 16 bytes per point. For example, a square with one square hole has 2 rings of 5
        // points, giving 4 + 40 + 8 + 160 = 212.
        4 + 40 + 4 * ShpGeometrySerializer.getParts(geometryType, geometry).length + 16 * geometry.getNumPoints
      case t => throw NotSupportException(s"不支持写出当前shp几何类型:$t")
    }
  }

  override def serializer(standardOutput: StandardOutput, geometryType: Int, geometry: Geometry, gf: GeometryFactory): Unit = {
    // The buffer leaves out the type field, so array() holds exactly the record body.
    val buffer = ByteBuffer.allocate(getLength(geometryType, geometry) - 4).order(ByteOrder.LITTLE_ENDIAN)
    geometryType match {
      case ShpType.POINT =>
        // Only x and y of the point are written, so any z is dropped.
        val coordinate = geometry.getCoordinate
        buffer.putDouble(coordinate.x).putDouble(coordinate.y)
      case ShpType.MULTIPOINT =>
        putBox(buffer, geometry.getEnvelopeInternal)
        buffer.putInt(geometry.getNumPoints)
        geometry.getCoordinates.foreach(c => buffer.putDouble(c.x).putDouble(c.y))
      case _ =>
        // Used for both polylines and polygons. A geometry that does not match the type has
        // already been rejected when getLength called getParts.
        val parts = ShpGeometrySerializer.getParts(geometryType, geometry)
        putBox(buffer, geometry.getEnvelopeInternal)
        buffer.putInt(parts.length)
        // The point count and the start offsets come from the same parts that are written, so they
        // always agree.
        buffer.putInt(parts.map(_.length).sum)
        var start = 0
        parts.foreach(part => {
          // Each start is the index of the part's first point in the shared point list. For
          // example, rings of 5 and 4 points give starts 0 and 5.
          buffer.putInt(start)
          start += part.length
        })
        parts.foreach(_.foreach(c => buffer.putDouble(c.x).putDouble(c.y)))
    }
    standardOutput.write(buffer.array())
  }

  /**
   * The box is written in the order xmin, ymin, xmax, ymax.
   */
  private def putBox(buffer: ByteBuffer, envelope: Envelope): Unit = {
    buffer.putDouble(envelope.getMinX).putDouble(envelope.getMinY)
      .putDouble(envelope.getMaxX).putDouble(envelope.getMaxY)
  }
}

object ShpGeometrySerializer {
  val SHP = "shp"

  /**
   * 线的各部件坐标, 或面的各环坐标(外环顺时针、内环逆时针)
   */
  def getParts(geometryType: Int, geometry: Geometry): Seq[Array[Coordinate]] = {
    val parts = ArrayBuffer[Array[Coordinate]]()
    // Each member of a multi-geometry adds its parts in order, and a polygon adds its shell before
    // its holes.
    for (i <- 0 until geometry.getNumGeometries) {
      geometry.getGeometryN(i) match {
        case polygon: Polygon if geometryType == ShpType.POLYGON =>
          parts.append(orient(polygon.getExteriorRing.getCoordinates, clockwise = true))
          for (h <- 0 until polygon.getNumInteriorRing)
            parts.append(orient(polygon.getInteriorRingN(h).getCoordinates, clockwise = false))
        case line: LineString if geometryType == ShpType.POLYLINE =>
          parts.append(line.getCoordinates)
        // A member that does not fit the requested type, such as a line under POLYGON, throws
        // NotSupportException.
        case g => throw NotSupportException(s"几何${g.getGeometryType}与shp类型${geometryType}不匹配")
      }
    }
    parts
  }

  private def orient(ring: Array[Coordinate], clockwise: Boolean): Array[Coordinate] = {
    // The ring is reversed only when its winding differs from the requested one. Rings of three or
    // fewer points are left as they are.
    if (ring.length > 3 && Orientation.isCCW(ring) == clockwise) ring.reverse else ring
  }
}

class ShpGeometrySerializerFactory extends GeometrySerializerFactory {
  override def canProcess(name: String): Boolean = ShpGeometrySerializer.SHP.equalsIgnoreCase(name)

  /**
   * Returns a new serializer on each call. The serializer has no fields and the parameters are
   * ignored.
   */
  override def createSerializer(params: Map[String, String]): GeometrySerializer = new ShpGeometrySerializer
}
