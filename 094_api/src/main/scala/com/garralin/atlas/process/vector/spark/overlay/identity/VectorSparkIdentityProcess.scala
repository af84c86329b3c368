/*
 * Runs the identity overlay on Spark one partition pair at a time. combine hands each left and
 * right partition pair to a closure, which indexes the right features and lets LayerIdentity cut
 * the left features against them, writing pieces through the visitor. The pieces become a vector
 * dataset under the caller's index metadata. No index is built beforehand, so
 * createRightIndexIfNeed has nothing to do.
 */
package com.garralin.atlas.process.vector.spark.overlay.identity

import com.garralin.atlas.algorithm.vector.overlay.layer.identity.LayerIdentity
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.identity.IdentityProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import com.garralin.atlas.process.vector.spark.overlay.VectorSparkOverlayUtils

import scala.reflect.ClassTag

/**
 * Spark 标识: 左要素按右分区要素切开, 相交部分带左右属性, 其余部分右侧oid为 -1
 */
class VectorSparkIdentityProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                         leftDataLabel: Option[Map[String, String]],
                                                         rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                         rightDataLabel: Option[Map[String, String]])
  extends IdentityProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel) {

  /**
   * 右分区的空间索引在标识时与分区数据一起建立
   */
  override def createRightIndexIfNeed(params: Map[String, String]): Unit = {}

  override def identity[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema,
                                              params: Map[String, String],
                                              indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    // Field names come from the second element of the raw oid entry. Without a raw oid, an empty
    // array is passed to combine.
    val oidFields = indexMetadata.getRawOid.map(_._2).getOrElse(Array[String]())
    val pm = VectorSparkOverlayUtils.getPrecisionModel(leftDataSet)
    // The right partition is indexed afresh for each pair, while the left one is only streamed.
    // The single precision model read from the left dataset applies to every pair, and the last
    // argument is null.
    val result = VectorSparkOverlayUtils.combine(leftDataSet, rightDataSet, resultSchema, binaryFieldIndex, oidFields)(
      (left, right, visitor) => LayerIdentity.identity(left.iterator, VectorSparkOverlayUtils.createIndex(right), pm, visitor, null))
    // The result carries a new Spark index built from the metadata passed in, not the index of
    // either input.
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](indexMetadata), resultSchema, result)
  }
}
