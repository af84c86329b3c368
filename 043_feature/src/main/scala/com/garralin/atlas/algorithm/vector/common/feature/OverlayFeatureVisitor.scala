/*
 * A callback that receives each overlay result geometry with its left and right source features;
 * the two sides are tagged 1 and -1.
 */
package com.garralin.atlas.algorithm.vector.common.feature

import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeature

trait OverlayFeatureVisitor extends Serializable {

  def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit

}

object OverlayFeatureVisitor extends Serializable {
  val LEFT_SIDE = 1
  val RIGHT_SIDE = -1
}
