/*
 * Defines the callback that receives one JTS geometry per call.
 */
package com.garralin.atlas.data.vector.common.geom

import org.locationtech.jts.geom.Geometry

trait GeometryVisitor {
  def visitor(geometry: Geometry): Unit
}
