/*
 * Recognizes the quadtree index type by name: canProcess is true only for a string equal to
 * INDEX_TYPE, compared case-sensitively, and is false for anything else, null included.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.quadtree

import com.garralin.atlas.index.common.partitionIndex.PartitionIndexType
import com.garralin.atlas.index.vector.common.partitionIndex.quadtree.QuadPartitionIndexType.INDEX_TYPE

class QuadPartitionIndexType extends PartitionIndexType{
  override def canProcess(indexType: String): Boolean = indexType match {
    case INDEX_TYPE => true
    case _ => false
  }
}

object QuadPartitionIndexType extends Serializable {
  val INDEX_TYPE = "quadtree"
}
