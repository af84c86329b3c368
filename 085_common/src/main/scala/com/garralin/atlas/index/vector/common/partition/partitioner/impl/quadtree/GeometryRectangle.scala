/*
 * Pairs a piece of a geometry with the quadtree leaf zone it was clipped to; splitZones builds
 * these.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner.impl.quadtree

import org.locationtech.jts.geom.Geometry

/**
 * 几何被叶子网格裁剪后的部分及其所在网格
 */
class GeometryRectangle(geometry: Geometry, quadRectangle: QuadRectangle) extends Serializable {

  def getGeometry: Geometry = geometry

  def getQuadRectangle: QuadRectangle = quadRectangle
}
