/*
 * Pairs vector index metadata with a Spark RDD of per-partition indexes. The RDD can be supplied
 * through the two-argument constructor, through the companion apply, or later through the setter.
 */
package com.garralin.atlas.index.vector.common

import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import org.apache.spark.rdd.RDD

/**
 * 分区索引，用于决定一个查询需要在哪些分区上执行
 * @tparam Q 查询对象
 * @tparam R 查询结果
 */
class AtlasVectorSparkIndex[Q, R](val atlasVectorIndexMetadata: AtlasVectorIndexMetadata) extends AtlasVectorIndex[Q, R](atlasVectorIndexMetadata) {
  /**
   * The field stays null after the metadata-only constructor, so getPartitionIndex returns null
   * until the two-argument constructor or setPartitionIndex assigns it.
   */
  private var partitionIndex:RDD[AtlasPartitionIndex[Q, R]] = _
  
  def this(atlasVectorIndexMetadata: AtlasVectorIndexMetadata, 
           partitionIndex: RDD[AtlasPartitionIndex[Q, R]]) = {
    this(atlasVectorIndexMetadata)
    this.partitionIndex = partitionIndex
  }
  
  def setPartitionIndex(partitionIndex: RDD[AtlasPartitionIndex[Q, R]]):Unit ={
    this.partitionIndex = partitionIndex
  }

  def getPartitionIndex:RDD[AtlasPartitionIndex[Q, R]] = this.partitionIndex
}

/**
 * apply only forwards to the two-argument constructor.
 */
object AtlasVectorSparkIndex extends Serializable {
  def apply[Q, R](atlasVectorIndexMetadata: AtlasVectorIndexMetadata, 
                  partitionIndex: RDD[AtlasPartitionIndex[Q, R]]): AtlasVectorSparkIndex[Q, R]
  = new AtlasVectorSparkIndex(atlasVectorIndexMetadata, partitionIndex)
}
