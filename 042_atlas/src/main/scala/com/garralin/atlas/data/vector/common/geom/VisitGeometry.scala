/*
 * Hands each direct member of a geometry collection to a visitor in index order; nested
 * collections arrive whole.
 */
package com.garralin.atlas.data.vector.common.geom

import org.locationtech.jts.geom.GeometryCollection

object VisitGeometry {
  def visitorGeometry(geometryCollection: GeometryCollection, vGeometry: GeometryVisitor): Unit = {
    for (index <- 0 until geometryCollection.getNumGeometries) {
      vGeometry.visitor(geometryCollection.getGeometryN(index))
    }
  }
}
