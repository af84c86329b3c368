/*
 * Mutable bean-style holder for SBN search parameters: shape count, maximum depth, a double
 * bounding box and node descriptors, which start null.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn.query

import com.garralin.atlas.data.vector.shapefile.common.sbn.SBNNodeDescriptor

import scala.beans.BeanProperty

class SBNSearchInfo {
  @BeanProperty var nShapeCount = 0
  @BeanProperty var nMaxDepth = 0
  @BeanProperty var dfMinX = .0d
  @BeanProperty var dfMaxX = .0d
  @BeanProperty var dfMinY = .0d
  @BeanProperty var dfMaxY = .0d
  @BeanProperty var pasNodeDescriptor:Array[SBNNodeDescriptor] = _
}
