/*
 * Walks layer A in order through one DistinctVisitor seeded with the envelope. Each part of the
 * envelope is reported for the first feature that covers it. The loop stops early once no
 * uncovered area is left.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.distinct

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.distinct.visitor.DistinctVisitor
import org.locationtech.jts.geom.{Envelope, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

object LayerDistinct {

  /**
   * 图层剪裁
   *
   * @param layerA                layerA
   * @param envelope              图层剪裁范围
   * @param featureVisitor        叠加结果结构
   */
  def distinct[T](layerA: Iterator[SimpleFeature],
                  envelope: Envelope,
                  pm:PrecisionModel,
                  featureVisitor: OverlayFeatureVisitor
                 ): Unit = {
    // Both setters must run before the first visitor call, because visitor reads backendGeometries
    // and featureVisitor, which start out null.
    val distinctVisitor = DistinctVisitor(pm)
    distinctVisitor.setEnvelope(envelope)
    distinctVisitor.setFeatureVisitor(featureVisitor)

    while (layerA.hasNext) {
      val sf = layerA.next()

      distinctVisitor.visitor(sf)
      // Runs after every feature, not only at the end: besides testing for remaining area,
      // isContinue rebuilds the visitor's remaining pieces.
      if (!distinctVisitor.isContinue) {
        //没有剩余区域，结束
        return
      }
    }
  }
}
