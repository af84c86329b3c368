/*
 * Supplies quadtree-backed partition indexes: canProcess accepts only a QuadPartitionIndexType
 * instance and rejects other type descriptors. createIndex returns a fresh, empty
 * QuadtreePartitionVectorIndex on every call, so callers never share tree state.
 */
package com.garralin.atlas.index.vector.common.partitionIndex.quadtree

import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndex, AtlasPartitionIndexFactory, PartitionIndexType}
import org.locationtech.jts.geom.Envelope

class QuadtreePartitionIndexFactory[R] extends AtlasPartitionIndexFactory[Envelope, R] {
  override def canProcess(indexType: PartitionIndexType): Boolean = indexType match {
    case _: QuadPartitionIndexType => true
    case _: PartitionIndexType => false
  }

  override def createIndex: AtlasPartitionIndex[Envelope, R] = new QuadtreePartitionVectorIndex[R]()
}
