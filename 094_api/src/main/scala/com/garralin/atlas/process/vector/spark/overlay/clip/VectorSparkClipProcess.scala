/*
 * Clips a left vector layer by a right layer on Spark. clip chooses the field mapping: the
 * inherited binaryFieldIndex when it is set, otherwise left attributes kept in place and right
 * ones dropped. For each paired partition it builds a quadtree over the right features and runs
 * LayerIntersection over the left ones through combine. The result is wrapped with a new Spark
 * index made from the given metadata.
 */
package com.garralin.atlas.process.vector.spark.overlay.clip

import com.garralin.atlas.algorithm.vector.overlay.layer.intersection.LayerIntersection
import com.garralin.atlas.data.vector.common.feature.sft.BinaryFieldIndex
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import com.garralin.atlas.process.vector.spark.overlay.VectorSparkOverlayUtils

import scala.reflect.ClassTag

/**
 * Spark 裁切: 左要素与右图层相交的部分; 切分数据只保留左属性, 未切分时另带右图层的原始oid
 */
class VectorSparkClipProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                     leftDataLabel: Option[Map[String, String]],
                                                     rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                     rightDataLabel: Option[Map[String, String]])
  extends ClipProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel) {

  /**
   * 右分区的空间索引在裁切时与分区数据一起建立
   */
  override def createLeftIndexIfNeed(params: Map[String, String]): Unit = {}

  /**
   * When binaryFieldIndex is null, the default mapping keeps left attribute i at position i and
   * maps every right attribute to -1. For example, 3 left and 2 right attributes give left [0,1,2]
   * and right [-1,-1].
   */
  override def clip[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema,
                                          params: Map[String, String],
                                          indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    // 切分时结果结构即左图层结构: 左属性原位保留, 右属性全部丢弃
    val fieldIndex = if (binaryFieldIndex != null) binaryFieldIndex else BinaryFieldIndex(
      (0 until leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeCount).toArray,
      Array.fill(rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeCount)(-1))
    val pm = VectorSparkOverlayUtils.getPrecisionModel(leftDataSet)
    // When the parameters omit the tolerance switch, None is passed and the algorithm's own
    // default applies.
    val toleranceOpt = VectorSparkOverlayUtils.getToleranceOpt(params)
    // No oid fields are passed, so the visitor fills no oid positions. The null argument is the
    // feature converter, which is not needed because the index values are the features themselves.
    val result = VectorSparkOverlayUtils.combine(leftDataSet, rightDataSet, resultSchema, fieldIndex, Array[String]())(
      (left, right, visitor) =>
        LayerIntersection.intersection(left.iterator, VectorSparkOverlayUtils.createIndex(right), pm, visitor, null, toleranceOpt))
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](indexMetadata), resultSchema, result)
  }
}
