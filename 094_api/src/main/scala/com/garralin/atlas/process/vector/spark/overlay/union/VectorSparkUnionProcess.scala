/*
 * Runs the union overlay on Spark. combine gives each left and right partition pair to a closure
 * that builds spatial indexes over both sides and lets LayerUnion walk both feature streams,
 * writing pieces through the visitor. Results are wrapped under the caller's index metadata.
 * createBothIndexIfNeed does nothing because both indexes are made inside union.
 */
package com.garralin.atlas.process.vector.spark.overlay.union

import com.garralin.atlas.algorithm.vector.overlay.layer.union.LayerUnion
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import com.garralin.atlas.process.vector.spark.overlay.VectorSparkOverlayUtils

import scala.reflect.ClassTag

/**
 * Spark 联合: 同号分区内左要素按右要素切开, 右要素去掉与左要素重叠的部分; 缺失一侧的oid为 -1
 */
class VectorSparkUnionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                      leftDataLabel: Option[Map[String, String]],
                                                      rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                      rightDataLabel: Option[Map[String, String]])
  extends UnionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel) {

  /**
   * 左右分区的空间索引在联合时与分区数据一起建立
   */
  override def createBothIndexIfNeed(params: Map[String, String]): Unit = {}

  override def union[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema,
                                           params: Map[String, String],
                                           indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    // Oid field names come from the raw oid entry, or an empty array is used when the metadata has
    // none.
    val oidFields = indexMetadata.getRawOid.map(_._2).getOrElse(Array[String]())
    val pm = VectorSparkOverlayUtils.getPrecisionModel(leftDataSet)
    // Each side is both indexed and iterated, so left and right are each read twice per partition
    // pair. The two trailing arguments are null.
    val result = VectorSparkOverlayUtils.combine(leftDataSet, rightDataSet, resultSchema, binaryFieldIndex, oidFields)(
      (left, right, visitor) => LayerUnion.union(VectorSparkOverlayUtils.createIndex(left), left.iterator,
        VectorSparkOverlayUtils.createIndex(right), right.iterator, pm, visitor, null, null))
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](indexMetadata), resultSchema, result)
  }
}
