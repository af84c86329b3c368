/*
 * Collects the polygon parts of each geometry passed to visitor into one shared buffer, through
 * PolygonAddVisitor and the given precision model. getPolygonal then turns that buffer into a
 * single Polygon, a MultiPolygon or an empty geometry.
 */
package com.garralin.atlas.algorithm.vector.overlay.geom.visitor

import com.garralin.atlas.data.vector.common.geom.{GeometryVisitor, VisitGeometry}
import com.garralin.atlas.data.vector.common.geom.visitor.PolygonAddVisitor
import org.locationtech.jts.geom.{Geometry, GeometryCollection, GeometryFactory, MultiPolygon, Polygon, PrecisionModel}
import org.slf4j.LoggerFactory

import scala.collection.mutable

class PolygonVisitor(pm:PrecisionModel) extends GeometryVisitor {
  private val logger = LoggerFactory.getLogger(this.getClass)
  /**
   * Shared by every visitor call and only ever grows, so getPolygonal reflects all geometries
   * visited so far on this instance.
   */
  private val geometries = mutable.Buffer[Geometry]()

  override def visitor(geometry: Geometry): Unit = {
    geometry match {
      case polygon: Polygon =>
        // A lone polygon is wrapped in a one-element GeometryCollection so it goes through the
        // same collection traversal as a MultiPolygon.
        val polygonAddVisitor = PolygonAddVisitor(geometries, pm)
          VisitGeometry.visitorGeometry(
            new GeometryCollection(Array(polygon), PolygonVisitor.gf), polygonAddVisitor)
      case multiPolygon:MultiPolygon =>
        val polygonAddVisitor = PolygonAddVisitor(geometries, pm)
        VisitGeometry.visitorGeometry(multiPolygon, polygonAddVisitor)
      // Any other type, such as a LineString, is only logged and adds nothing to the buffer.
      case _: Geometry =>
        logger.warn("无法捕获geometryCollection中的非Geometry类型!")
    }
  }

  def getPolygonal: Geometry = {
    if(geometries.length == 1) geometries.head
    else if(geometries.length > 1){
      // Every buffered geometry must be a Polygon, since any other type throws ClassCastException
      // at this cast.
      PolygonVisitor.gf.createMultiPolygon(geometries.map(g => g.asInstanceOf[Polygon]).toArray)
    } else PolygonVisitor.gf.createEmpty(2)
  }
}

object PolygonVisitor{
  def apply(pm:PrecisionModel): PolygonVisitor = new PolygonVisitor(pm)

  /**
   * A def, so each use builds a new default GeometryFactory.
   */
  private def gf = new GeometryFactory()
}
