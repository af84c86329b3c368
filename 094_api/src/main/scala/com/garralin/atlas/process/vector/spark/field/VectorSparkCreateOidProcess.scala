/*
 * Prepends a generated identifier to every feature of a vector data set on Spark. createOid pairs
 * each feature with an id from zipWithUniqueId and rebuilds it against the result schema, with the
 * id as the first attribute and the source feature ID kept. The inherited isLongField decides
 * whether the Spark id or a value from UUIDUtils.getUUID is used. The result schema must list the
 * id field first, followed by the source attributes in their original order.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.field.CreateOidProcess
import com.garralin.atlas.process.vector.spark.common.VectorSparkProcessUtils
import org.geotools.feature.simple.SimpleFeatureBuilder

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/**
 * Spark 创建oid: 在首位插入唯一标识字段, long 型取 zipWithUniqueId, 字符型取 UUID
 */
class VectorSparkCreateOidProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                     dataLabel: Option[Map[String, String]])
  extends CreateOidProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def _getFieldNames: Array[String] = VectorSparkProcessUtils.getFieldNames(atlasVectorDataSet)

  override protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR] =
    new AtlasVectorSparkIndex[RQ, RR](resultIndexMetadata)

  override protected def createOid[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT] = {
    // Reading this into a local lets the partition closure capture a plain Boolean rather than the
    // process object.
    val longField = isLongField
    val rdd = VectorSparkProcessUtils.getRDD(atlasVectorDataSet)
    // Ids in partition k of n partitions are k, n+k, 2n+k and so on. They are unique but not
    // consecutive, and no extra Spark job runs. For example, with two partitions holding 3 and 1
    // features, partition 0 gets 0, 2 and 4, and partition 1 gets 1.
    val withOid = rdd.zipWithUniqueId()
    // The schema reaches the executors in encoded form and is decoded once per partition, so each
    // partition gets its own SimpleFeatureBuilder.
    val schemaString = AtlasVectorSchemas.encode(schema)
    val result = withOid.mapPartitions(iterator => {
      val builder = new SimpleFeatureBuilder(AtlasVectorSchemas.decode(schemaString).getSimpleFeatureType)
      iterator.map { case (feature, id) =>
        val oid: Any = if (longField) id else UUIDUtils.getUUID
        // For source attributes (x, y), the new values are (oid, x, y), and the original feature
        // ID is reused.
        SimpleFeatureBuilderUtils.createSimpleFeature(builder, (oid +: feature.getAttributes.asScala).toArray[Any], feature.getID)
      }
    })
    VectorSparkProcessUtils.vectorDataSet[RQ, RR, RT](value, schema, result)
  }
}
