/*
 * Erases layer B from layer A one feature at a time. A single left-side DifferentVisitor is reused
 * for every A feature. For each feature it is given the feature, fed the B index entries whose
 * envelopes meet that feature's envelope, and then flushed. B entries are turned into features
 * through transToSimpleFeature.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.erase

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.erase.visitor.DifferentVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.common.utils.IteratorUtils
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

object LayerErase {

  /**
   * 图层A erase 图层B
   * @param layerA layerA
   * @param atlasPartitionIndex 图层B 索引
   * @param featureVisitor 叠加结果结构
   * @param transToSimpleFeature B图层id转换为simpleFeature获取几何信息
   */
  def erase[T](layerA: Iterator[SimpleFeature],
               atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
               pm: PrecisionModel,
               featureVisitor: OverlayFeatureVisitor,
               transToSimpleFeature: TransToSimpleFeature[T]
              ):Unit = {

    // An empty layer A returns before any visitor is built.
    if(!IteratorUtils.nonEmpty(layerA)){
      return
    }

    val differentVisitor = DifferentVisitor(pm, transToSimpleFeature, OverlayFeatureVisitor.LEFT_SIDE)
    // Must be set before any query or flush, because the visitor forwards its results to
    // featureVisitor.
    differentVisitor.setFeatureVisitor(featureVisitor)
    // A null index means no B entries are queried, yet flush still runs once for each A feature.
    val hasIndex = !(atlasPartitionIndex == null)
    while (layerA.hasNext){
      val sf = layerA.next()
      // Must come before this feature's query and flush, since the same visitor serves every A
      // feature in turn.
      differentVisitor.setSimpleFeature(sf)

      //查询索引树,遍历结果集,计算过程缓存,遍历完后，一次性计算得到结果
      if(hasIndex) {
        // Only an envelope overlap is tested here. The visitor receives each candidate entry and
        // handles the exact geometry.
        atlasPartitionIndex.query(sf.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal, differentVisitor)
      }

      differentVisitor.flush()
    }
  }
}
