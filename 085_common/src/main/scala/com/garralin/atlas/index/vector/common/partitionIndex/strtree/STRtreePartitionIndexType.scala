/*
 * Recognizes the strtree index type by name: canProcess is true only for a string equal to
 * INDEX_TYPE, compared case-sensitively, and is false for any other value, null included.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.strtree

import com.garralin.atlas.index.common.partitionIndex.PartitionIndexType
import com.garralin.atlas.index.vector.common.partitionIndex.strtree.STRtreePartitionIndexType.INDEX_TYPE

class STRtreePartitionIndexType extends PartitionIndexType{
  override def canProcess(indexType: String): Boolean = indexType match {
    case INDEX_TYPE => true
    case _ => false
  }
}

object STRtreePartitionIndexType extends Serializable {
  val INDEX_TYPE = "strtree"
}
