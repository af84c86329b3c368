/*
 * Defines a pluggable storage backend, covering connection, schema create/get/exist/delete, index
 * updates, read and write DAO creation and close, and selects an implementation at runtime. The
 * companion's apply loads every AtlasStorageInfo provider registered with Java's ServiceLoader and
 * returns the first one whose canProcess accepts the given parameters. canProcess first checks the
 * data store format, then defers to the implementation's own _canProcess check.
 */
package com.garralin.atlas.data.common.storage

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

import scala.collection.JavaConverters._

trait AtlasStorageInfo extends Serializable with LazyLogging {

  def connection(): Boolean

  def createSchema(schema: AtlasSchema,storageName:AtlasDataName, params: Map[String, String]):Unit

  def getSchema(storageName:AtlasDataName, dataName: AtlasDataName, params: Map[String, String]):AtlasSchema

  def existSchema(storageName:AtlasDataName): Boolean

  def deleteSchema(storageName:AtlasDataName): Boolean

  def getAllDataSetNames(storageNameSpace: String):Array[String]

  def update[Q, R](storageName:AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit

  def getAtlasDataSetReadDao(schema: AtlasSchema,params: Map[String, String]): AtlasDataModelRDao

  def getAtlasDataSetWriteDao(storageName:AtlasDataName,atlasSchema: AtlasSchema, createSchema: AtlasSchema): AtlasDataModelWDao

  def close():Unit

  /**
   * 判断参数是否能够处理数据存储信息
   * @param params
   * @return
   */
  def canProcess(params:  Map[String, String]) : Boolean = {
    // params(...) throws NoSuchElementException when the format key is absent; because &&
    // short-circuits, _canProcess runs only after the format matches.
    getDataStoreFormat == params(AtlasDataStore.DATA_STORE_FORMAT) && _canProcess(params)
  }

  def _canProcess(params:  Map[String, String]) : Boolean

  /**
   * 存储格式
   * @return
   */
  def getDataStoreFormat: String

  /**
   * 获取存储配置参数
   * @return
   */
  def getDaoFactoryParams() : Map[String, String]

  /**
   * 获取存储参数
   * @return
   */
  def getStorageParams() : Map[String, String]
}

object AtlasStorageInfo extends Serializable {
  val STORAGE_FORMAT = "atlas.storage.format"
  val STORAGE_PATH = "atlas.storage.path"
  /**
   * The expected values are StorageValue.WRITE_APPEND and StorageValue.WRITE_OVERWRITE.
   */
  val STORAGE_IS_APPEND = "atlas.storage.write.is.append" //overwrite, append
  val STORAGE_WRITE_FORCE = "atlas.storage.write.force" //模型构建过程中写入时，是否需要检查子item的完整性
  val STORAGE_CONF_DIR = "atlas.storage.conf.dir"

  //write parameter
  val STORAGE_IS_AUTO_PK = "atlas.storage.write.is.auto.pk" //是否自动生成主键
  val STORAGE_PK_NAME = "atlas.storage.write.pk.name" //自定义主键字段名称
  val STORAGE_BOUNDARY = "atlas.storage.boundary.get"

  object StorageValue {
    //Value
    val WRITE_APPEND = "append"
    val WRITE_OVERWRITE = "overwrite"
  }

  def apply(params: Map[String, String]): AtlasStorageInfo = {
    // Providers are created lazily as the iterator advances, so find instantiates only up to the
    // first match. When several providers accept the same params, iteration order decides which
    // one wins.
    val factories = ServiceLoader.load(classOf[AtlasStorageInfo])
    val factoryOpt = factories
      .iterator()
      .asScala
      .find({ f =>
        f.canProcess(params)
      })

    // The throw is evaluated only when no provider accepted the parameters.
    factoryOpt.getOrElse(
      throw NotFoundException(s"无法获取到数据存储信息!")
    )
  }
}
