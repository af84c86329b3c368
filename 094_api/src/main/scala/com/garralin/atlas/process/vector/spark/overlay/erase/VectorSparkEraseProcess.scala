/*
 * Erases on Spark the parts of left features covered by the right layer. erase uses overlay to
 * pair left and right partitions by position, builds a quadtree over each right partition, and
 * runs LayerErase on the left features. Results are collected through a SideSaveFeatureVisitor and
 * wrapped with a new Spark index made from the given metadata.
 */
package com.garralin.atlas.process.vector.spark.overlay.erase

import com.garralin.atlas.algorithm.vector.common.feature.visitor.SideSaveFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.erase.LayerErase
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import com.garralin.atlas.process.vector.spark.overlay.VectorSparkOverlayUtils

import scala.reflect.ClassTag

/**
 * Spark 擦除: 左要素去掉与右分区要素重叠的部分, 属性不变
 */
class VectorSparkEraseProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                      leftDataLabel: Option[Map[String, String]],
                                                      rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                      rightDataLabel: Option[Map[String, String]])
  extends EraseProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel) {

  /**
   * 右分区的空间索引在擦除时与分区数据一起建立
   */
  override def createRightIndexIfNeed(params: Map[String, String]): Unit = {}

  override def erase[RQ, RR, RT: ClassTag](atlasVectorSchema: AtlasVectorSchema,
                                           params: Map[String, String],
                                           indexMeta: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    // The precision model comes from the left layer's CRS.
    val pm = VectorSparkOverlayUtils.getPrecisionModel(leftDataSet)
    val result = VectorSparkOverlayUtils.overlay(leftDataSet, rightDataSet, atlasVectorSchema)((sft, left, right) => {
      val visitor = new SideSaveFeatureVisitor(sft)
      // The quadtree over the right partition is built again for every partition pair. The null
      // argument is the feature converter, which is not needed because the index values are the
      // features themselves.
      LayerErase.erase(left.iterator, VectorSparkOverlayUtils.createIndex(right), pm, visitor, null)
      // The visitor collects features while erase runs, so its iterator is read only after erase
      // returns.
      visitor.getIterator
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](indexMeta), atlasVectorSchema, result)
  }
}
