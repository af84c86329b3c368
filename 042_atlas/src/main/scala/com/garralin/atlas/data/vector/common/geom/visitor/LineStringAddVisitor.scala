/*
 * A visitor that appends LineString geometries to a buffer the caller supplies and logs a warning
 * for, then drops, any other type.
 */
package com.garralin.atlas.data.vector.common.geom.visitor

import com.garralin.atlas.data.vector.common.geom.GeometryVisitor
import org.locationtech.jts.geom.{Geometry, LineString}
import org.slf4j.LoggerFactory

class LineStringAddVisitor(lineStrings: scala.collection.mutable.Buffer[Geometry]) extends GeometryVisitor {
  private val logger = LoggerFactory.getLogger(getClass)

  override def visitor(geometry: Geometry): Unit = {
    geometry match {
      // JTS LinearRing extends LineString and is appended, but MultiLineString does not and is
      // dropped.
      case string: LineString => lineStrings.append(string)
      case _ => logger.warn("无法添加当前图斑到结果中!")
    }
  }
}

object LineStringAddVisitor {
  def apply(lineStrings: scala.collection.mutable.Buffer[Geometry]): LineStringAddVisitor =
    new LineStringAddVisitor(lineStrings)
}
