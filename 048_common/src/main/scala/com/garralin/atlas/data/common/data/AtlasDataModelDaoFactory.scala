/*
 * Declares the SPI contract for factories that build read and write DAOs for an AtlasSchema. The
 * companion's getDao chooses an implementation at runtime.
 */
package com.garralin.atlas.data.common.data

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.schema.AtlasSchema

import scala.collection.JavaConverters._

/**
  * 通过spi获取Dao操作类工厂类
  */
trait AtlasDataModelDaoFactory {

  /**
    * 创建数据读取类
    */
  def createDMRDao[F](atlasSchema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao

  /**
    * 创建数据写入类
    */
  def createDMWDao[F](storageName: AtlasDataName,
                      atlasSchema: AtlasSchema,
                      createSchema: AtlasSchema,
                      params: Map[String, String]): AtlasDataModelWDao

  /**
    * 是否可以被代理执行
    */
  def globalCanProcess(params: Map[String, String]): Boolean
}

object AtlasDataModelDaoFactory {
  def getDao(params: Map[String, String]): AtlasDataModelDaoFactory = {
    val factories: ServiceLoader[AtlasDataModelDaoFactory] = ServiceLoader.load(classOf[AtlasDataModelDaoFactory])
    // Takes the first factory, in ServiceLoader iteration order, whose globalCanProcess accepts
    // the parameters. Later matches are ignored, and if none match a NotFoundException is thrown.
    val factoryOpt: Option[AtlasDataModelDaoFactory] = factories.iterator().asScala.find(factory => {
      factory.globalCanProcess(params)
    })
    factoryOpt.getOrElse(throw NotFoundException("无法通过spi获取数据操作工厂类!"))
  }
}
