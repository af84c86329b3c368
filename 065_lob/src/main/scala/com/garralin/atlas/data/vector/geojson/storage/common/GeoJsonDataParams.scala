/*
 * Maps the generic data parameters onto what the GeoJSON store needs. extractUrlParams treats the
 * data URL as the GeoJSON content itself and stores it as the storage path, next to a storage
 * format that defaults to clob. It names the data set with an empty namespace and the name
 * "geojson", and extractConnectParams then keeps only those two keys. Schema reading takes just
 * the unified EPSG option, and the read, write and create-schema parameters are always empty.
 */
package com.garralin.atlas.data.vector.geojson.storage.common

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.data.{AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.vector.common.{AbstractVectorDataParams, AtlasVectorSchema}

import scala.collection.mutable

/**
 * GeoJSON格式数据参数封装: url 为 geojson 内容本身,
 * 存储格式(atlas.storage.format)为 clob(geojson文本) 或 blob(gzip后base64编码), 默认 clob
 */
class GeoJsonDataParams extends AbstractVectorDataParams {

  override protected def _extractGetSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_UNITY_EPSG, map, AtlasVectorSchema.SCHEMA_UNITY_EPSG)
    map.toMap
  }

  override protected def _extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = Map.empty

  override protected def _extractWriteParams(params: Map[String, String]): Map[String, String] = Map.empty

  override def canProcess(dataStoreFormat: Map[String, String]): Boolean = {
    // The comparison ignores case, as the data store's canProcess does.
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT).exists(GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT.equalsIgnoreCase)
  }

  override def extractConnectParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_FORMAT, map, AtlasStorageInfo.STORAGE_FORMAT)
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_PATH, map, AtlasStorageInfo.STORAGE_PATH)
    map.toMap
  }

  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    val content = AtlasDataParams.RichDataParams(params).getDataUrl
    // A storage format supplied by the caller wins; without one, clob is used.
    val storageFormat = params.getOrElse(AtlasStorageInfo.STORAGE_FORMAT, GeoJsonDataParams.CLOB_CORDER)
    (AtlasDataName("", GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT),
      params ++ Map(AtlasStorageInfo.STORAGE_FORMAT -> storageFormat, AtlasStorageInfo.STORAGE_PATH -> content))
  }

  override def extractReadParams(params: Map[String, String]): Map[String, String] = Map.empty
}

object GeoJsonDataParams {
  //geojson文本
  val CLOB_CORDER = "clob"
  //gzip压缩后base64编码的geojson
  val BLOB_CORDER = "blob"
}
