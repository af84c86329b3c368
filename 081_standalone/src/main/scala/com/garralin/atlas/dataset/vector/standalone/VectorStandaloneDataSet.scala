/*
 * A standalone vector data set that adds no behaviour of its own: it passes the index, schema and
 * array of partition iterators to VectorNativeDataSet and mixes in StandaloneDS. Each array slot
 * is one partition. The companion apply only calls the constructor, with the same type parameters
 * and ClassTag.
 */
package com.garralin.atlas.dataset.vector.standalone

import com.garralin.atlas.dataset.common.category.StandaloneDS
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.native.VectorNativeDataSet
import com.garralin.atlas.index.common.AtlasIndex

import scala.reflect.ClassTag

/**
 * 单机矢量数据集: partitions held in memory as iterators, like the native data set, served by the
 * standalone framework.
 */
class VectorStandaloneDataSet[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                                                 schema: AtlasVectorSchema,
                                                 data: Array[Iterator[T]])
  extends VectorNativeDataSet[Q, R, T](atlasIndex, schema, data) with StandaloneDS

object VectorStandaloneDataSet {
  def apply[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                               schema: AtlasVectorSchema,
                               data: Array[Iterator[T]]): VectorStandaloneDataSet[Q, R, T] =
    new VectorStandaloneDataSet[Q, R, T](atlasIndex, schema, data)
}
