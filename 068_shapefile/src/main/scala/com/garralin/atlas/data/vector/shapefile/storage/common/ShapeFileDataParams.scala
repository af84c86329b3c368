/*
 * Splits one flat parameter map into the subsets each step of a shapefile data set needs: URL,
 * connection, read, get-schema, create-schema and write parameters. Most methods copy a few chosen
 * keys into a new map and drop every other key. extractReadParams also renames the generic
 * partition keys to the shapefile reader's own keys. extractUrlParams turns the data URL into a
 * storage format, a storage path and a data set name. Its result map is what extractConnectParams
 * reads, which is why the round-trip helper calls them in that order.
 */
package com.garralin.atlas.data.vector.shapefile.storage.common

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}
import com.garralin.atlas.data.storage.filesystem.params.UrIParams
import com.garralin.atlas.data.vector.shapefile.dao.ShapeFileDMRDao
import com.garralin.atlas.data.vector.shapefile.datastore.ShapeFileAtlasDataStore
import com.garralin.atlas.dataset.vector.common.{AbstractVectorDataParams, AtlasVectorDataSet, AtlasVectorSchema}
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

/**
 * shapefile格式数据参数封装: url 以 hdfs 开头时存储为 hdfs, 否则为本地文件系统
 */
class ShapeFileDataParams extends AbstractVectorDataParams {

  /**
   * When a schema is read, only the unified EPSG setting is passed on.
   */
  override protected def _extractGetSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_UNITY_EPSG,
      map, AtlasVectorSchema.SCHEMA_UNITY_EPSG)
    map.toMap
  }

  override protected def _extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // When a schema is created, only the append and force-write flags are copied, each under its
    // own name.
    AtlasParams.putIfExist(params, AtlasStorageInfo.STORAGE_IS_APPEND, map, AtlasStorageInfo.STORAGE_IS_APPEND)
    AtlasParams.putIfExist(params, AtlasStorageInfo.STORAGE_WRITE_FORCE, map, AtlasStorageInfo.STORAGE_WRITE_FORCE)
    map.toMap
  }

  override protected def _extractWriteParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // The writer receives only the naming rule, the name delimiter and the partition-field start,
    // end and unidentified settings.
    AtlasParams.putIfExist(params, AtlasDataModelWDao.STORAGE_NAME_RULE,
      map, AtlasDataModelWDao.STORAGE_NAME_RULE)
    AtlasParams.putIfExist(params, AtlasDataModelWDao.STORAGE_NAME_DELIMITER,
      map, AtlasDataModelWDao.STORAGE_NAME_DELIMITER)
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_START_INDEX,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_START_INDEX)
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_END_INDEX,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_END_INDEX)
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED)
    map.toMap
  }

  /**
   * Despite its name, the parameter is the whole map. The format key is compared ignoring case,
   * and a missing key gives false.
   */
  override def canProcess(dataStoreFormat: Map[String, String]): Boolean = {
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT).exists(format => {
      ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT.equalsIgnoreCase(format)
    })
  }

  override def extractConnectParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // Format and path normally come from the map that extractUrlParams returns. The configuration
    // directory uses a different helper than those two keys.
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_FORMAT,
      map, AtlasStorageInfo.STORAGE_FORMAT)
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_PATH,
      map, AtlasStorageInfo.STORAGE_PATH)
    AtlasParams.putIfExist(params, AtlasStorageInfo.STORAGE_CONF_DIR,
      map, AtlasStorageInfo.STORAGE_CONF_DIR)
    map.toMap
  }

  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    val dataUrl = AtlasDataParams.RichDataParams(params).getDataUrl
    val addParams = new mutable.HashMap[String, String]()
    val storageFormat = if (StringUtils.startsWith(dataUrl, "hdfs")) "hdfs" else "fs"
    addParams.put(AtlasStorageInfo.STORAGE_FORMAT, storageFormat)
    // The URL parser for the chosen format returns the data set name and the storage path. The
    // path is added to the parameters and the name is returned separately. The added keys sit on
    // the right of ++, so they replace keys of the same name in the input.
    val (datasetName, storagePath) = UrIParams(storageFormat).extractUrlParams(dataUrl)
    addParams.put(AtlasStorageInfo.STORAGE_PATH, storagePath)
    (datasetName, params ++ addParams.toMap)
  }

  override def extractReadParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // The generic partition mode and partition parameters are renamed to the shapefile reader's
    // keys. The CQL filter keeps its name.
    AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_MODE,
      map, ShapeFileDMRDao.SHP_PARTITION_MODE)
    AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_PARAMS,
      map, ShapeFileDMRDao.SHP_PARTITION_PARAMS)
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_FILTER_CQL,
      map, AtlasVectorSchema.SCHEMA_FILTER_CQL)
    map.toMap
  }
}
