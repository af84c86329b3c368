/*
 * Builds data-access objects for GeoJSON passed as CLOB or BLOB parameters, and only reading is
 * supported. globalCanProcess first checks the data store format without regard to case, then
 * requires CLOB_CORDER or BLOB_CORDER as an exact match. canProcess tests only the second of
 * these.
 */
package com.garralin.atlas.data.vector.geojson.storage.lob.dao

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.geojson.storage.common.GeoJsonDataParams
import com.garralin.atlas.data.vector.geojson.dao.GeoJsonDMDaoFactory
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema

/**
 * geojson lob数据访问工厂
 */
class GeoJsonDMLobDaoFactory extends GeoJsonDMDaoFactory {

  override def createDMRDao[F](atlasVectorSchema: AtlasSchema, params: Map[String, String]): GeoJsonDMLobRDao[F] = {
    // A schema that is not an AtlasVectorSchema fails here with ClassCastException.
    new GeoJsonDMLobRDao[F](atlasVectorSchema.asInstanceOf[AtlasVectorSchema], params)
  }

  override def createDMWDao[F](storageName:AtlasDataName, atlasVectorSchema: AtlasSchema, createSchema: AtlasSchema, storageParams: Map[String, String]): AtlasDataModelWDao = {
    // Writing always throws, so GeoJSON passed as a parameter is read-only.
    throw NotImplementedException("不支持将文件写入hdfs!")
  }

  override def canProcess(storage: String): Boolean = {
    Array(GeoJsonDataParams.CLOB_CORDER, GeoJsonDataParams.BLOB_CORDER).contains(storage)
  }

  override def globalCanProcess(params: Map[String, String]): Boolean = {
    if(params.get(AtlasDataStore.DATA_STORE_FORMAT).exists(GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT.equalsIgnoreCase)) {
      // Unlike the check above, this one is case-sensitive.
      if (params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(Array(GeoJsonDataParams.CLOB_CORDER, GeoJsonDataParams.BLOB_CORDER).contains)) {
        return true
      }
    }
    false
  }
}
