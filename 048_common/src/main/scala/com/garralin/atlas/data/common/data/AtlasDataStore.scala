package com.garralin.atlas.data.common.data

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.index.common.AtlasIndex

/**
 * 数据集存储
 */
trait AtlasDataStore extends Serializable with AutoCloseable{

  /**
   * 获取存储格式
   */
  def getDataStoreFormat: String

  /**
   * 获取对应的IO处理器名
   */
  def getDataIoName: String

  /**
   * 连接存储位置
   * @param params 数据连接串
   */
  def connection(params: Map[String, String]): Unit = {
    // The format is appended on the right of `++`, so it replaces any DATA_STORE_FORMAT the caller
    // passed; the stored info always names this store's own format.
    val dataStoreFormat = getDataStoreFormat
    val totalParams = params ++ Map(
      AtlasDataStore.DATA_STORE_FORMAT -> dataStoreFormat
    )
    connection(AtlasStorageInfo(totalParams))
  }

  /**
   * Receives the merged map from the overload above, so implementations can read DATA_STORE_FORMAT
   * from the info without checking the caller's params.
   */
  def connection(atlasStorageInfo: AtlasStorageInfo): Unit

  /**
   * 创建数据集
   * @param schema
   */
  def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit

  /**
   * 获取arlasSchema
   *
   * @param dataName    arlasSchema名字
   * @param storageName
   * @return
   */
  def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema

  /**
   * 获取所有的数据集名
   * @return
   */
  def getAllDataSetNames(storageNameSpace: String): Array[String]

  /**
   * 创建元数据前做一些预操作：验证storageName等
   *
   * @param storageName AtlasStorageName
   * @param schema 元数据
   */
  def preSchemaCreate(storageName: AtlasDataName, schema: AtlasSchema, params: Map[String, String]): Unit

  /**
   * 更新索引前的一些预处理:defaultPartition等
   *
   * @param storageName AtlasStorageName
   * @param atlasSchema  数据集元数据
   * @param atlasIndex   索引
   * @tparam Q           AtlasQueryParam
   * @tparam R           AtlasQueryResult
   */
  def preSchemaUpdate[Q, R](storageName: AtlasDataName, atlasSchema: AtlasSchema,
                            atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Unit

  /**
   * Reads need only the schema, while the write DAO below also takes a storage name and a second
   * schema.
   */
  def getAtlasDataModelReadDao(schema: AtlasSchema,
                               params: Map[String, String]): AtlasDataModelRDao

  def getAtlasDataModelWriteDao(storageName: AtlasDataName,
                                atlasSchema: AtlasSchema,
                                createSchema: AtlasSchema): AtlasDataModelWDao

  def canProcess(params: Map[String, String]): Boolean

  def getStorageInfo() : AtlasStorageInfo

  /**
   * 更新索引
   *
   * @param storageName  AtlasStorageName
   * @param atlasSchema  数据集元数据
   * @param atlasIndex   索引
   * @tparam Q           Q
   * @tparam T           T
   */
  def updateIndex[Q, T](storageName: AtlasDataName, atlasSchema: AtlasSchema, atlasIndex: AtlasIndex[Q, T], params: Map[String, String]): Unit

}

/**
 * Serializable like the trait, so its constants can be referenced from code that is shipped with
 * serialized stores.
 */
object AtlasDataStore extends Serializable {
  // 数据集存储格式
  val DATA_STORE_FORMAT: String = "atlas.dataStore.format"

  object DataIoName {
    val VECTOR_IO = "vector-io"

    val GRAPH_IO = "graph-io"
  }

}
