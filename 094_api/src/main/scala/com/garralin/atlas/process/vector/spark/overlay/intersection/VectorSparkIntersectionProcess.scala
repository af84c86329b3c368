/*
 * Runs the intersection overlay on Spark. combine passes each left and right partition pair to a
 * closure, in which LayerIntersection queries an index of the right features with every left
 * feature and emits the overlapping pieces through the visitor. Precision comes from the left
 * dataset, and an optional tolerance comes from the request parameters. createIndexIfNeed is empty
 * because the index is made inside intersection.
 */
package com.garralin.atlas.process.vector.spark.overlay.intersection

import com.garralin.atlas.algorithm.vector.overlay.layer.intersection.LayerIntersection
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import com.garralin.atlas.process.vector.spark.overlay.VectorSparkOverlayUtils

import scala.reflect.ClassTag

/**
 * Spark 相交: 同号分区内, 左要素逐个查询右分区索引, 相交部分带左右属性输出
 */
class VectorSparkIntersectionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                             leftDataLabel: Option[Map[String, String]],
                                                             rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                             rightDataLabel: Option[Map[String, String]])
  extends IntersectionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel) {

  /**
   * 右分区的空间索引在叠加时与分区数据一起建立
   */
  override def createIndexIfNeed(params: Map[String, String]): Unit = {}

  override def intersection[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema,
                                                  params: Map[String, String],
                                                  indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT] = {
    val pm = VectorSparkOverlayUtils.getPrecisionModel(leftDataSet)
    // This is None when the parameters carry no tolerance, and the option is handed to
    // LayerIntersection unchanged.
    val toleranceOpt = VectorSparkOverlayUtils.getToleranceOpt(params)
    // Unlike identity and union, no oid field names are passed, so combine gets an empty array.
    // The right index is rebuilt for each partition pair, and the fifth argument is null.
    val result = VectorSparkOverlayUtils.combine(leftDataSet, rightDataSet, resultSchema, binaryFieldIndex, Array[String]())(
      (left, right, visitor) =>
        LayerIntersection.intersection(left.iterator, VectorSparkOverlayUtils.createIndex(right), pm, visitor, null, toleranceOpt))
    // The result is wrapped under a new Spark index made from the caller's metadata.
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](new AtlasVectorSparkIndex[RQ, RR](indexMetadata), resultSchema, result)
  }
}
