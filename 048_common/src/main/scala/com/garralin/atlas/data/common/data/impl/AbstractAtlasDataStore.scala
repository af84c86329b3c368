/*
 * Implements the store operations by handing each one to the AtlasStorageInfo recorded at
 * connection time. The trait's Map-based connection adds the store format to the parameters,
 * builds an AtlasStorageInfo and calls the connection below, which must run before anything else.
 * Schema lookup, data set listing, the read dao and index updates throw NotFoundException while
 * isExist is false. createSchema and the write dao skip that check. Subclasses supply the
 * preSchemaCreate and preSchemaUpdate hooks, which run before the storage call or dao update they
 * precede.
 */
package com.garralin.atlas.data.common.data.impl

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.index.common.AtlasIndex

/**
  * 具体实现AtlasDataStore标准方法
  */
abstract class AbstractAtlasDataStore extends AtlasDataStore {

  /**
   * Stays null until connection runs, and every method that delegates reads it, so calling them
   * earlier fails.
   */
  var atlasStorageInfo: AtlasStorageInfo = _

  /**
   * Defaults to false, so the guarded methods reject every call until a connection reports that
   * the location exists.
   */
  var isExist: Boolean = _

  override def connection(atlasStorageInfo: AtlasStorageInfo): Unit = {
    // If connection() throws, neither field changes, and the previous storage info and existence
    // flag stay in place.
    isExist = atlasStorageInfo.connection()
    this.atlasStorageInfo = atlasStorageInfo
  }

  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    // The hook runs first, so a subclass can reject the storage name or schema before the storage
    // creates anything.
    preSchemaCreate(storageName, schema, params)
    atlasStorageInfo.createSchema(schema, storageName, params)
  }

  /**
    * 获取arlasSchema
    *
    * @param dataName    arlasSchema名字
    * @param storageName
    * @return
    */
  override def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema = {
    if (!isExist) throw NotFoundException("连接路径不存在!")

    atlasStorageInfo.getSchema(storageName, dataName, params)
  }

  /**
    * 获取所有的数据集名
    *
    * @return
    */
  override def getAllDataSetNames(storageNameSpace: String): Array[String] = {
    if (!isExist) throw NotFoundException("连接路径不存在!")

    atlasStorageInfo.getAllDataSetNames(storageNameSpace)
  }

  override def getAtlasDataModelReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    if (!isExist) throw NotFoundException("连接路径不存在!")

    atlasStorageInfo.getAtlasDataSetReadDao(schema, params)
  }

  override def getAtlasDataModelWriteDao(storageName: AtlasDataName,
                                         atlasSchema: AtlasSchema,
                                         createSchema: AtlasSchema): AtlasDataModelWDao = {
    // No isExist guard here, so this delegates even when the connected location was reported
    // missing.
    atlasStorageInfo.getAtlasDataSetWriteDao(storageName, atlasSchema, createSchema)
  }

  /**
    * 更新索引
    *
    * @param storageName AtlasStorageName
    * @param atlasSchema 数据集元数据
    * @param atlasIndex  索引
    * @tparam Q Q
    * @tparam R R
    */
  override def updateIndex[Q, R](storageName: AtlasDataName,
                                 atlasSchema: AtlasSchema,
                                 atlasIndex: AtlasIndex[Q, R],
                                 params: Map[String, String]): Unit = {
    if (!isExist) throw NotFoundException("连接路径不存在!")

    // The pre-update hook runs before the write dao is fetched, so subclass preparation is done
    // before the index change is applied.
    preSchemaUpdate(storageName, atlasSchema, atlasIndex, params)

    // The same schema goes in as both the existing schema and the create schema.
    val atlasDataSetDao = getAtlasDataModelWriteDao(storageName, atlasSchema, atlasSchema)
    atlasDataSetDao.updateIndex(atlasIndex)
  }

  /**
   * Returns null if connection has not run yet.
   */
  override def getStorageInfo(): AtlasStorageInfo = atlasStorageInfo
}
