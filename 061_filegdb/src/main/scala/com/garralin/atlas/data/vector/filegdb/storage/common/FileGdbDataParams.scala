/*
 * Turns caller-supplied parameter maps into the narrower maps that each FileGdb step needs: schema
 * reading, schema creation, writing, connecting and reading. It also recognises the FileGdb
 * data-store format and derives the storage format and path from a data URL. Each extractor fills
 * a fresh mutable map through AtlasParams helpers and returns an immutable copy. Keys can be
 * renamed on the way, as in the read parameters, where generic partition keys become FileGdb
 * reader keys.
 */
package com.garralin.atlas.data.vector.filegdb.storage.common

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}
import com.garralin.atlas.data.storage.filesystem.params.UrIParams
import com.garralin.atlas.data.vector.filegdb.dao.{FileGdbDMRDao, FileGdbDMWDao}
import com.garralin.atlas.data.vector.filegdb.datastore.FileGdbAtlasDataStore
import com.garralin.atlas.dataset.vector.common.{AbstractVectorDataParams, AtlasVectorDataSet, AtlasVectorSchema}
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

/**
 * FileGdb格式数据参数封装
 */
class FileGdbDataParams extends AbstractVectorDataParams {

  /**
   * 抽取获取schema所需的参数
   *
   * @param params 外部传递参数
   * @return
   */
  override protected def _extractGetSchemaParams(params: Map[String, String]): Map[String, String] = {
    // Only the unified EPSG key is copied, under the same name.
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasVectorSchema.SCHEMA_UNITY_EPSG,
      map, AtlasVectorSchema.SCHEMA_UNITY_EPSG)
    map.toMap
  }

  /**
   * 抽取创建schema所需的参数
   *
   * @param params 外部传递参数
   * @return
   */
  override protected def _extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = {
    // Schema creation takes no parameters, so every input key is dropped.
    Map.empty
  }

  /**
   * 抽取保存数据所需的参数
   *
   * @param params 外部传递参数
   * @return
   */
  override protected def _extractWriteParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // Geometry class, commit limit and the three partition-field settings keep their own key
    // names, and no other write parameter is forwarded.
    AtlasParams.putIfExist(params, FileGdbDMWDao.GEOMETRY_CLASS,
      map, FileGdbDMWDao.GEOMETRY_CLASS)
    AtlasParams.putIfExist(params, AtlasDataModelWDao.STORAGE_COMMIT_LIMIT,
      map, AtlasDataModelWDao.STORAGE_COMMIT_LIMIT)
    // 数据集分区字段配置
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_START_INDEX,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_START_INDEX)
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_END_INDEX,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_END_INDEX)
    AtlasParams.putIfExist(params, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED,
      map, AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED)
    map.toMap
  }

  /**
   *
   * 判断参数能否被处理
   *
   * @param dataStoreFormat 模型参数
   * @return
   */
  override def canProcess(dataStoreFormat: Map[String, String]): Boolean = {
    // Matching against the FileGdb format constant ignores case, and a map without the data-store
    // format key yields false.
    dataStoreFormat.get(AtlasDataStore.DATA_STORE_FORMAT).exists(format => {
      FileGdbAtlasDataStore.FILEGDB_STORAGE_FORMAT.equalsIgnoreCase(format)
    })
  }

  /**
   * 抽取连接字符串
   *
   * @param params 外部参数
   * @return
   */
  override def extractConnectParams(params: Map[String, String]): Map[String, String] = {
    // Format and path are copied with putNotNullValue and the configuration directory with
    // putIfExist, and all keep their names.
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_FORMAT,
      map, AtlasStorageInfo.STORAGE_FORMAT)
    AtlasParams.putNotNullValue(params, AtlasStorageInfo.STORAGE_PATH,
      map, AtlasStorageInfo.STORAGE_PATH)
    AtlasParams.putIfExist(params, AtlasStorageInfo.STORAGE_CONF_DIR,
      map, AtlasStorageInfo.STORAGE_CONF_DIR)
    map.toMap
  }

  /**
   * 抽取URL中的数据集名称和参数
   *
   * @param params 外部参数
   * @return 数据集名称和URL解析的参数
   */
  override def extractUrlParams(params: Map[String, String]): (AtlasDataName, Map[String, String]) = {
    // 1.URL参数补全
    val dataUrl = AtlasDataParams.RichDataParams(params).getDataUrl
    // Holds only derived entries, which are merged last and so override any format or path already
    // in params.
    val addParams = new mutable.HashMap[String, String]()

    // 2.解析URL获取参数
    val storageFormat = if (StringUtils.startsWith(dataUrl, "hdfs"))
      "hdfs"
    else
      "fs"
    addParams.put(AtlasStorageInfo.STORAGE_FORMAT, storageFormat)
    // The parser chosen by that format splits the URL into the dataset name and the storage path
    // stored below.
    val (datasetName, storagePath) = UrIParams(storageFormat).extractUrlParams(dataUrl)
    addParams.put(AtlasStorageInfo.STORAGE_PATH, storagePath)

    (datasetName, params ++ addParams.toMap)
  }

  /**
   * 抽取读取数据所需的参数
   *
   * @param params 外部传递参数
   * @return
   */
  override def extractReadParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    //1、优先按照传递的方式进行参数解析
    if(params.contains(AtlasDataParams.ATLAS_PARTITION_MODE)) {
      // When a partition mode is passed, mode and params move to the gdb reader's own key names
      // without defaults.
      AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_MODE,
        map, FileGdbDMRDao.GDB_PARTITION_MODE)
      AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_PARAMS,
        map, FileGdbDMRDao.GDB_PARTITION_PARAMS)
    } else {
      //按照gdb的配置获取
      AtlasParams.putOrConfigDefaultValue(params, AtlasDataParams.ATLAS_PARTITION_MODE,
        map, FileGdbDMRDao.GDB_PARTITION_MODE, FileGdbDMRDao.PARTITION_BY_NUM)
      // When no mode is passed, putOrConfigDefaultValue fills both keys and is given
      // partition-by-number and 40000 as fallback values.
      AtlasParams.putOrConfigDefaultValue(params, AtlasDataParams.ATLAS_PARTITION_PARAMS,
        map, FileGdbDMRDao.GDB_PARTITION_PARAMS, "40000")
    }

    AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_MODE,
      map, FileGdbDMRDao.GDB_PARTITION_MODE)
    AtlasParams.putIfExist(params, AtlasDataParams.ATLAS_PARTITION_PARAMS,
      map, FileGdbDMRDao.GDB_PARTITION_PARAMS)
    // The result holds only the two FileGdb partition keys, and other read parameters are not
    // forwarded.
    map.toMap
  }

}
