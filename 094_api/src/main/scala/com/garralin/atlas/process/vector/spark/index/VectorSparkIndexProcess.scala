/*
 * Builds a spatial index inside each Spark partition of a vector dataset and attaches the
 * resulting RDD of per-partition indexes to the dataset's Spark index. index turns the index field
 * names into attribute positions and runs VectorIndexCreator once per partition. It persists that
 * RDD when caching is requested and stores it on the index object.
 */
package com.garralin.atlas.process.vector.spark.index

import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndex, PartitionIndexType}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorSparkIndex}
import com.garralin.atlas.process.vector.common.index.{VectorDataSetIndexProcess, VectorIndexCreator}
import org.apache.spark.rdd.RDD
import org.opengis.feature.simple.SimpleFeature

import scala.reflect.ClassTag

/**
 * Spark 分区索引: 每个分区按索引字段建一个分区内空间索引, 作为数据集索引的分区索引
 */
class VectorSparkIndexProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                 dataLabel: Option[Map[String, String]])
  extends VectorDataSetIndexProcess[Q, R, T](atlasVectorDataSet, dataLabel) {

  override def index(partitionIndexType: PartitionIndexType,
                     atlasData: Any,
                     atlasVectorIndex: AtlasVectorIndex[Q, R],
                     isCachedIndex: Boolean): Unit = {
    val schema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    // getIndexField must be defined, because get on an empty Option throws NoSuchElementException.
    // Each name is turned into its position in the dataset schema.
    val keyIndexes = atlasVectorIndex.getIndexMetadata.getIndexField.get.map(schema.indexOf)
    // mapPartitions emits exactly one index per partition, so the index RDD has the same partition
    // count and order as the data, and index i covers the features of partition i.
    val partitionIndex = atlasData.asInstanceOf[RDD[SimpleFeature]].mapPartitions(iterator =>
      Iterator(VectorIndexCreator.createIndex(partitionIndexType, iterator, keyIndexes).asInstanceOf[AtlasPartitionIndex[Q, R]]))
    // The index RDD is lazy, so without persisting, every action that uses it would build the
    // indexes again.
    if (isCachedIndex) SparkRuntime.persist(partitionIndex)
    // The cast requires the supplied index to be the Spark implementation.
    atlasVectorIndex.asInstanceOf[AtlasVectorSparkIndex[Q, R]].setPartitionIndex(partitionIndex)
  }
}
