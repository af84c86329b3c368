/*
 * Tracks the part of a clipping envelope that earlier features have not yet claimed, held as an
 * array of pieces. Each feature is reported only where it overlaps this remainder, and the
 * remainder then shrinks by that feature. isContinue drops the empty pieces and re-splits the
 * others between features.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.distinct.visitor

import java.util

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import org.locationtech.jts.geom.{Envelope, Geometry, GeometryUtils, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

class DistinctVisitor[T](pm:PrecisionModel) {
  var featureVisitor : OverlayFeatureVisitor = _
  var backendGeometries: Array[Geometry] = _

  /**
   * Resets the remainder to the whole envelope as a single piece.
   */
  def setEnvelope(envelope: Envelope) : Unit ={
    this.backendGeometries = Array[Geometry](JTSUtils.toGeometry(envelope))
  }

  def setFeatureVisitor(featureVisitor: OverlayFeatureVisitor):Unit = this.featureVisitor = featureVisitor

  def visitor(sf: SimpleFeature): Unit ={
    // Example with a 0..10 square: feature A covering x 0..5 is reported for 0..5, and the
    // remainder becomes 5..10. Feature B covering x 3..8 is then reported only for 5..8, leaving
    // 8..10.
    for(i <- backendGeometries.indices){
      val intersectionGeom = AtlasOverlayOp.intersection(
        sf.getDefaultGeometry.asInstanceOf[Geometry], backendGeometries(i),pm)
      // Pieces the feature misses are left as they are, and no difference is computed for them.
      if(GeometryUtils.nonEmpty(intersectionGeom)) {
        // The intersection goes to featureVisitor with null as the third argument.
        featureVisitor.visitor(intersectionGeom, sf, null)
        backendGeometries(i) = AtlasOverlayOp.difference(backendGeometries(i),
          sf.getDefaultGeometry.asInstanceOf[Geometry])
      }
    }
  }

  /**
   * Returns whether any piece still has area. Each non-empty piece is passed to splitGeometry over
   * its own envelope with limit SPLIT_LIMIT * 5, and the pieces it returns replace the original.
   */
  def isContinue : Boolean = {
    var allEmpty = true
    val tempBuffer = new util.ArrayList[Geometry]()
    for(i <-  backendGeometries.indices){
      if(GeometryUtils.nonEmpty(backendGeometries(i))){
        allEmpty = false
        val resultGeometries = new util.ArrayList[Geometry]()
        AtlasOverlayOp.splitGeometry(backendGeometries(i),
          backendGeometries(i).getEnvelopeInternal,pm,resultGeometries, AtlasOverlayOp.SPLIT_LIMIT * 5)
        val limit = resultGeometries.size()
        for(index <- 0 until (limit)){
          tempBuffer.add(resultGeometries.get(index))
        }
      }
    }

    // Once every piece is empty this array is empty, so any later visitor call does nothing.
    backendGeometries = tempBuffer.toArray(Array[Geometry]())
    !allEmpty
  }
}

object DistinctVisitor {
  def apply[T](pm:PrecisionModel) : DistinctVisitor[T] = new DistinctVisitor[T](pm)
}
