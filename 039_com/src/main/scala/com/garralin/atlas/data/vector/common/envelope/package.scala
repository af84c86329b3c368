/*
 * Holds the BBOX token that BBoxUtils.fromString also checks, and adds helpers to any Envelope
 * through an implicit class: text in the form fromString reads, the corner polygon, and a point
 * test that includes the minimum edges and excludes the maximum ones.
 */
package com.garralin.atlas.data.vector.common

import org.locationtech.jts.geom.{Coordinate, Envelope, Geometry, GeometryFactory, Point}

package object envelope {
  val BBOX_TOKEN = "BBOX"

  implicit class RicheEnvelope(envelope: Envelope) {

    private val gf = new GeometryFactory()

    def toBBox: String = {
      s"$BBOX_TOKEN(${envelope.getMinX}, ${envelope.getMaxX}, ${envelope.getMinY}, ${envelope.getMaxY})"
    }

    def toGeometry: Geometry = {
      //左下角顺时针
      val c1 = new Coordinate(envelope.getMinX, envelope.getMinY)
      val c2 = new Coordinate(envelope.getMinX, envelope.getMaxY)
      val c3 = new Coordinate(envelope.getMaxX, envelope.getMaxY)
      val c4 = new Coordinate(envelope.getMaxX, envelope.getMinY)
      // The first corner is repeated so that the ring closes, as JTS requires of a polygon shell.
      gf.createPolygon(Array(c1, c2, c3, c4, c1))
    }

    /**
     * 判断点是否落在范围内（最小边界闭合，最大边界开放）
     */
    def coverHalf(point: Point): Boolean = {
      (point.getX >= envelope.getMinX && point.getX < envelope.getMaxX) && (point.getY >= envelope.getMinY && point.getY < envelope.getMaxY)
    }
  }

}
