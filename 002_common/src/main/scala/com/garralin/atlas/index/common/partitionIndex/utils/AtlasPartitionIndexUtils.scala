/*
 * Null-tolerant emptiness checks for AtlasPartitionIndex, so callers need no separate null guard.
 */
package com.garralin.atlas.index.common.partitionIndex.utils

import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndex}

/**
 * A null index counts as empty, so nonEmpty returns false for null.
 */
object AtlasPartitionIndexUtils {
  //判断分区索引是否为空
  def isEmpty[Q, T](atlasIndex: AtlasPartitionIndex[Q, T]): Boolean = atlasIndex == null || atlasIndex.isEmpty

  //判断分区索引是否非空
  def nonEmpty[Q, T](atlasIndex: AtlasPartitionIndex[Q, T]): Boolean = !isEmpty(atlasIndex)
}
