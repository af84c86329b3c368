/*
 * Builds a partition vector index from an iterator run through WithTargetClass. For each feature
 * it inserts the envelope of the default geometry, keyed by PartitionIndexKey from the feature and
 * the raw-oid column indexes. After the last insertion it calls build and returns the index.
 */
package com.garralin.atlas.process.vector.common.index

import com.garralin.atlas.algorithm.vector.overlay.layer.index.PartitionIndexKey
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.index.common.partitionIndex.{AtlasPartitionIndexFactory, PartitionIndexType}
import com.garralin.atlas.index.vector.common.partitionIndex.AtlasPartitionVectorIndex
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeature

import scala.reflect.ClassTag

object VectorIndexCreator {
  def createIndex[T: ClassTag](partitionIndexType: PartitionIndexType, iterator: Iterator[T], rawOidIndexes: Array[Int]): AtlasPartitionVectorIndex[String] = {
    val partitionIndex = AtlasPartitionIndexFactory[org.locationtech.jts.geom.Envelope, String](partitionIndexType).createIndex.asInstanceOf[AtlasPartitionVectorIndex[String]]
    WithTargetClass[Iterator[T]]()(iterator) {
      featureIterator =>
        while (featureIterator.hasNext) {
          // Every element is cast to SimpleFeature regardless of T, so other element types throw
          // ClassCastException.
          val feature  = featureIterator.next().asInstanceOf[SimpleFeature]
          val envelope = feature.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal
          val key      = PartitionIndexKey.createIndexKey(feature, rawOidIndexes)
          partitionIndex.insert(envelope, key)
        }

        // build runs once, after all insertions; an empty iterator still builds and returns an
        // empty index.
        partitionIndex.build()
        partitionIndex
    }
  }
}
