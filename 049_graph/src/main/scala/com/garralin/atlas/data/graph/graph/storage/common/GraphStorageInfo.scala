/*
 * Base storage info for graph databases, typed by the format F that write daos use. Schema
 * handling is nominal: createSchema does nothing, existSchema and deleteSchema just return true,
 * getSchema wraps the data name in a new AtlasGraphSchema, and no data set names are listed. Read
 * and write daos come from the GraphDMDaoFactory that SPI lookup finds for _getStorageName(), and
 * they are fed the shared storageParams. Subclasses supply isConnected and _getDaoFactoryParams.
 */
package com.garralin.atlas.data.graph.graph.storage.common

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.graph.graph.dao.GraphDMDaoFactory
import com.garralin.atlas.data.graph.graph.datastore.GraphAtlasDataStore
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
 * graph storage info
 */
abstract class GraphStorageInfo[F] extends AtlasStorageInfo {
  // Concrete subclasses must also be GraphDbStorageInfo.
  this: GraphDbStorageInfo =>

  /**
   * Starts as null and is read by both dao getters and getStorageParams. It must be assigned
   * before a dao is requested, because calling ++ on null throws.
   */
  protected var storageParams: Map[String, String] = _

  /**
   * 判断connection 是否初始化完成
   *
   * @return
   */
  protected def isConnected(): Boolean

  override def connection(): Boolean = isConnected()

  /**
   * 创建schema
   *
   * @param schema
   * @param storageName
   * @return
   */
  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    //nothing, 这里不需要物理创建schema
  }

  /**
   * 获取已经存在的schema
   *
   * @param storageName
   * @return
   */
  override def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema = {
    // Ignores storageName and params and builds the schema from dataName alone.
    AtlasGraphSchema(dataName)
  }

  /**
   * 判断storageName中数据集的schema是否存在
   *
   * @param storageName
   * @return
   */
  override def existSchema(storageName: AtlasDataName): Boolean = true

  /**
   * 删除schema, 相当于delete dataset
   *
   * @param storageName
   * @return
   */
  override def deleteSchema(storageName: AtlasDataName): Boolean = true

  /**
   * 返回数据源下所有的数据集信息
   *
   * @param storageNameSpace
   * @return
   */
  override def getAllDataSetNames(storageNameSpace: String): Array[String] = Array()

  /**
   * 更新索引
   *
   * @param atlasIndex
   * @tparam Q
   * @tparam R
   * @return
   */
  override def update[Q, R](storageName: AtlasDataName ,atlasIndex: AtlasIndex[Q, R]): Unit = {
    //未实现，直接抛出异常
    throw NotImplementedException("未实现索引更新方法")
  }

  /**
   * 获取atlas读取的dao
   *
   * @param schema
   * @param params 参数
   * @return
   */
  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    // Runs a fresh ServiceLoader lookup on every call.
    val graphDMDaoFactory = GraphDMDaoFactory.getDao(_getStorageName())
    WithTargetClass[AtlasGraphSchema]()(schema) {
      graphSchema: AtlasGraphSchema =>
        // Entries in params override storageParams on duplicate keys. For example, {a->1} ++
        // {a->2} gives a->2.
        graphDMDaoFactory.createDMRDao(graphSchema, storageParams ++ params)
    }
  }

  /**
   * 获取atlas 写入的dao
   *
   * @param storageName
   * @param atlasSchema
   * @param createSchema
   * @return
   */
  override def getAtlasDataSetWriteDao(storageName: AtlasDataName, atlasSchema: AtlasSchema, createSchema:AtlasSchema): AtlasDataModelWDao = {
    val graphDMDaoFactory = GraphDMDaoFactory.getDao(_getStorageName())
    WithTargetClass[AtlasGraphSchema]()(atlasSchema) {
      graphSchema: AtlasGraphSchema =>
        // Unlike the read path, only storageParams is passed to the write dao, with no per-call
        // overrides.
        graphDMDaoFactory.createDMWDao[F](storageName, graphSchema, createSchema, storageParams)
    }
  }

  /**
   * 关闭链接
   */
  override def close(): Unit = {
    //do nothing
  }

  /**
   * 获取数据引擎的格式
   *
   * @return
   */
  override def getDataStoreFormat: String = {
    GraphAtlasDataStore.GRAPH_STORAGE_FORMAT
  }

  /**
   * 获取读写dao工厂要的参数
   *
   * @return
   */
  override def getDaoFactoryParams: Map[String, String] = {
    // The subclass map is applied last, so it could replace the format entry. As built here, the
    // entry satisfies GraphDataParams.canProcess.
    Map(AtlasDataStore.DATA_STORE_FORMAT -> GraphAtlasDataStore.GRAPH_STORAGE_FORMAT) ++ _getDaoFactoryParams
  }

  /**
   * 获取读写dao工厂要的参数
   * @return
   */
  protected def _getDaoFactoryParams : Map[String, String]

  override def getStorageParams: Map[String, String] = storageParams
}
