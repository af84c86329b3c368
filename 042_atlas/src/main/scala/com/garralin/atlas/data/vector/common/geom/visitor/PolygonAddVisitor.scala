package com.garralin.atlas.data.vector.common.geom.visitor

import com.garralin.atlas.data.vector.common.geom.GeometryVisitor
import org.locationtech.jts.geom.{Geometry, Polygon, PrecisionModel}
import org.locationtech.jts.geom.util.PolygonExtracter
import org.locationtech.jts.precision.GeometryPrecisionReducer
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._

/**
 * Appends the visited polygons into the caller's buffer, reduced to the precision model first; a
 * polygon that the reduction splits adds each of its parts, one that collapses adds nothing.
 */
class PolygonAddVisitor(polygons: scala.collection.mutable.Buffer[Geometry], pm: PrecisionModel) extends GeometryVisitor {
  private val logger = LoggerFactory.getLogger(getClass)

  override def visitor(geometry: Geometry): Unit = {
    geometry match {
      case polygon: Polygon =>
        if (pm == null || pm.isFloating) {
          polygons.append(polygon)
        } else {
          val reduced = GeometryPrecisionReducer.reduce(polygon, pm)
          PolygonExtracter.getPolygons(reduced).asScala
            .map(_.asInstanceOf[Geometry]).filter(!_.isEmpty).foreach(polygons.append(_))
        }
      case _ => logger.warn("无法添加当前图斑到结果中!")
    }
  }
}

object PolygonAddVisitor {
  def apply(polygons: scala.collection.mutable.Buffer[Geometry], pm: PrecisionModel): PolygonAddVisitor =
    new PolygonAddVisitor(polygons, pm)
}
