/*
 * A visitor that records every geometry it receives, keeping arrival order and duplicates.
 */
package com.garralin.atlas.data.vector.common.geom.visitor

import com.garralin.atlas.data.vector.common.geom.GeometryVisitor
import org.locationtech.jts.geom.Geometry

class CollectionGeometryVisitor() extends GeometryVisitor {
  private val geometries = scala.collection.mutable.Buffer[Geometry]()
  override def visitor(geometry: Geometry): Unit = {
    geometries.append(geometry)
  }

  /**
   * Returns the live buffer itself, so geometries visited after this call also show up in the
   * returned sequence.
   */
  def getGeometries: Seq[Geometry] = {
    geometries
  }
}

object CollectionGeometryVisitor {
  def apply(): CollectionGeometryVisitor = new CollectionGeometryVisitor()
}
