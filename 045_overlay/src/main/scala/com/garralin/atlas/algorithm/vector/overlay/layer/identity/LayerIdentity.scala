/*
 * Runs an identity overlay for one stream of left-layer features. Each feature is checked against
 * the partition index, and every piece is emitted through the caller's visitor with the feature on
 * the left side.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.identity

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.identity.visitor.IdentityVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import org.locationtech.jts.geom.{Envelope, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

object LayerIdentity {
  def identity[T](layerA: Iterator[SimpleFeature],
                  atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
                  pm: PrecisionModel,
                  featureVisitor: OverlayFeatureVisitor,
                  transToSimpleFeature: TransToSimpleFeature[T]): Unit = {

    val identityVisitor = IdentityVisitor[T](pm, transToSimpleFeature, OverlayFeatureVisitor.LEFT_SIDE)
    identityVisitor.setFeatureVisitor(featureVisitor)
    // A null index is allowed. No query runs, so each feature reaches flush untouched and is
    // emitted whole after precision reduction.
    val hasIndex = atlasPartitionIndex != null

    while (layerA.hasNext) {
      val sf = layerA.next()
      identityVisitor.setSimpleFeature(sf)
      if (hasIndex) {
        // The query is by envelope only. The visitor does the exact geometry work on each
        // candidate.
        atlasPartitionIndex.query(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal(), identityVisitor)
      }
      // Required per feature: it emits the uncovered part and resets the visitor for the next
      // feature.
      identityVisitor.flush()
    }

  }

}
