/*
 * Adds overlap relations to each feature on Spark. Every feature gets a long oid, reused from the
 * oid field when one already exists. relatedPairs, with DE-9IM pattern T********, finds pairs
 * whose interiors intersect. The pairs are grouped per oid into a sorted comma list, joined back
 * onto all features, and appended as new attribute values.
 */
package com.garralin.atlas.process.vector.spark.relate

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.relate.VectorDataSetOverlayRelateProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.apache.spark.rdd.RDD
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 叠加关系: 每个要素得到一个 long 型 oid(已有时沿用), 关联字段记录与其内部重叠的其它要素的 oid(升序, 逗号分隔)
 */
class VectorSparkOverlayRelateProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                         dataLabel: Option[Map[String, String]])
  extends VectorDataSetOverlayRelateProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def _getFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  override protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](resultIndexMetadata)

  override protected def overlayRelateProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                                    value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    val rdd = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
    val existField = if (oidExist) oidField else null
    val numbered: RDD[(Long, SimpleFeature)] =
      // Existing oids go through toString.toLong, so a null or non-numeric value fails the job.
      // zipWithUniqueId ids are unique but not consecutive.
      if (existField != null) rdd.map(f => (f.getAttribute(existField).toString.toLong, f))
      else rdd.zipWithUniqueId().map(v => (v._2, v._1))
    // 内部相交(面积重叠), 仅边界相接的不算
    val relations = VectorSparkProcessUtils.relatedPairs(numbered, (a, b) => a.relate(b, "T********"))
      .groupByKey().mapValues(_.toArray.sorted.mkString(","))
    // The left outer join keeps features with no overlaps and gives them an empty string. Oids are
    // sorted as numbers, so [10, 9] becomes "9,10".
    val joined = numbered.leftOuterJoin(relations).map(v => (v._1, v._2._1, v._2._2.getOrElse("")))
    val addOid = existField == null
    val result = VectorSparkProcessUtils.flatMapFeatures(joined, schema)(_ => v => {
      val values = v._2.getAttributes.asScala.toArray[Any]
      // Values are appended in schema order: the generated oid only when none existed, then the
      // relation list. The feature id is kept unchanged.
      Iterator(((if (addOid) values :+ Long.box(v._1) else values) :+ v._3, v._2.getID))
    })
    // The result is wrapped under the index passed in by the caller.
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, result)
  }
}
