/*
 * Builds the Spark vector index for a field-level result from its metadata, reusing the source's
 * partition index when there is one.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import org.apache.spark.rdd.RDD

/**
 * 字段处理不改变要素所在分区, 结果索引沿用源数据的分区索引
 */
object VectorSparkFieldIndexes {
  def getAtlasIndex[RQ, RR](source: AtlasDataSet[_, _, _], avim: AtlasVectorIndexMetadata): AtlasIndex[RQ, RR] = {
    // Without metadata there is no index, and callers receive null.
    if (avim == null) return null
    val index = new AtlasVectorSparkIndex[RQ, RR](avim)
    source.getAtlasIndex match {
      case sparkIndex: AtlasVectorSparkIndex[_, _] if sparkIndex.getPartitionIndex != null =>
        // The cast only retypes the reference, so the same partition-index RDD is shared with the
        // source.
        index.setPartitionIndex(sparkIndex.getPartitionIndex.asInstanceOf[RDD[AtlasPartitionIndex[RQ, RR]]])
      // A non-Spark source index, or one without a partition index, leaves the new index without
      // one.
      case _ =>
    }
    index
  }
}
