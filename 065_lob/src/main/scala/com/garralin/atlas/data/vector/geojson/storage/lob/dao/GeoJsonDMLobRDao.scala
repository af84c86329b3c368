/*
 * Exposes one GeoJSON storage location as a single partition and reads its features back.
 * partition puts the configured storage path under the SINGLE_PARTITION key, and query reads that
 * value, hands it to GeoJSONReaderWithCrs.parseFeatureCollection, and lazily rebuilds each feature
 * with a builder derived from the schema. afterRead then clears state on that same schema object,
 * which aSchema also holds.
 */
package com.garralin.atlas.data.vector.geojson.storage.lob.dao

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelRDao
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import org.geotools.data.geojson.GeoJSONReaderWithCrs
import org.geotools.feature.simple.SimpleFeatureBuilder

/**
  * geojson文件存储
  * 由于是单一文件，并且不支持分区，因此分区方法只返回一个分区数。
  */
class GeoJsonDMLobRDao [F](avs:AtlasVectorSchema, storageParams:Map[String,String]) extends AtlasDataModelRDao with LazyLogging {
  override var aSchema: AtlasSchema = avs
  private val atlasVectorSchema:AtlasVectorSchema = avs

  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R], queryParams: Map[String, String]): Iterator[T] = {
    // Map apply throws NoSuchElementException when the key is absent, so callers must pass a map
    // produced by partition.
    val storageContext = queryParams(GeoJsonDMLobRDao.SINGLE_PARTITION)
    val featureCollection = GeoJSONReaderWithCrs.parseFeatureCollection(storageContext)
    val sftBuilder:SimpleFeatureBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(atlasVectorSchema)
    val featureIterator = featureCollection.features()
    new Iterator[T] {
      override def hasNext: Boolean = {
        featureIterator.hasNext
      }

      override def next(): T = {
        val sf = featureIterator.next()
        // The cast to T is unchecked, so a mismatched T fails only where the caller uses the
        // element.
        SimpleFeatureBuilderUtils.createSimpleFeature(sftBuilder,sf.getAttributes,sf.getID).asInstanceOf[T]
      }
    }
  }

  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Array[Map[String, String]] = {
    // STORAGE_PATH must be present in storageParams, or this throws NoSuchElementException.
    Array(Map(GeoJsonDMLobRDao.SINGLE_PARTITION -> storageParams(AtlasStorageInfo.STORAGE_PATH)))
  }

  override def afterRead(): Unit = {
    //清除sft的userData
    atlasVectorSchema.setOriginDataName(null)
    atlasVectorSchema.setSimpleFeatureTypes(null)
    atlasVectorSchema.getSimpleFeatureType.getUserData.clear()
  }
}

object GeoJsonDMLobRDao {
  val SINGLE_PARTITION = "single.partition"
}
