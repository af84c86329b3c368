/*
 * Performs a layer union in two passes that write into the same combineFeatureVisitor. First, each
 * left feature is set on an IdentityVisitor, the right index is queried with its envelope, and the
 * visitor is flushed. Then each right feature goes through a DifferentVisitor against the left
 * index in the same way. Each pass runs only when its own layer's index is non-empty, even though
 * its features come from the iterator.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.union

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.erase.visitor.DifferentVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.identity.visitor.IdentityVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import com.garralin.atlas.index.common.partitionIndex.utils.AtlasPartitionIndexUtils
import org.locationtech.jts.geom.{Envelope, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

object LayerUnion {

  /**
   * 图层联合分析
   * @param leftPartitionIndex 左图层索引
   * @param leftIterator 左图层feature迭代器
   * @param rightPartitionIndex 右图层索引
   * @param rightIterator 右图层feature迭代器
   * @param pm 精度模型
   * @param combineFeatureVisitor 要素访问器
   * @param LeftTransToSF 左图层转化为simpleFeature方法
   * @param rightTransToSF 右图层转化为simpleFeature方法
   * @tparam T1 左图层类型
   * @tparam T2 右图层类型
   */
  def union[T1,T2](
                    leftPartitionIndex:AtlasPartitionIndex[Envelope,T1],
                    leftIterator: Iterator[SimpleFeature],
                    rightPartitionIndex:AtlasPartitionIndex[Envelope,T2],
                    rightIterator: Iterator[SimpleFeature],
                    pm:PrecisionModel,
                    combineFeatureVisitor:OverlayFeatureVisitor,
                    LeftTransToSF: TransToSimpleFeature[T1],
                    rightTransToSF: TransToSimpleFeature[T2]
                  ):Unit ={
    //左图在右图上做识别分析
    if(AtlasPartitionIndexUtils.nonEmpty(leftPartitionIndex)){
      // The converter is for T2 because the candidates come from the right index.
      val identityVisitor = IdentityVisitor[T2](pm,rightTransToSF,OverlayFeatureVisitor.LEFT_SIDE)
      identityVisitor.setFeatureVisitor(combineFeatureVisitor)

      // If the right index is null, the query is skipped but flush still runs for every left
      // feature.
      val hasIndex = rightPartitionIndex != null
      while (leftIterator.hasNext){
        val sf = leftIterator.next()
        identityVisitor.setSimpleFeature(sf)
        if(hasIndex)
          rightPartitionIndex.query(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal,identityVisitor)
        // flush runs once per feature, after its query and before the next setSimpleFeature
        // replaces the current feature.
        identityVisitor.flush()
      }
    }

    //右图裁左图
    if(AtlasPartitionIndexUtils.nonEmpty(rightPartitionIndex)){
      // Uses the T1 converter because the candidates now come from the left index; RIGHT_SIDE
      // marks the iterated features as right-layer ones.
      val differentVisitor = DifferentVisitor[T1](pm,LeftTransToSF,OverlayFeatureVisitor.RIGHT_SIDE)
      differentVisitor.setFeatureVisitor(combineFeatureVisitor)

      val hasIndex = leftPartitionIndex != null
      while (rightIterator.hasNext){
        val sf = rightIterator.next()
        differentVisitor.setSimpleFeature(sf)
        if(hasIndex)
          leftPartitionIndex.query(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal,differentVisitor)
        // Same order as the first pass: set the feature, query the other index if present, then
        // flush.
        differentVisitor.flush()
      }
    }
  }
}
