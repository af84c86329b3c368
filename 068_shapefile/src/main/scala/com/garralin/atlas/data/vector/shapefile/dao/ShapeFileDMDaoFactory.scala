/*
 * Looks up, through Java ServiceLoader, the first registered ShapeFileDMDaoFactory whose
 * canProcess accepts the storage name. It throws NotFoundException when none does, and it reloads
 * the providers on each call.
 */
package com.garralin.atlas.data.vector.shapefile.dao

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory

import scala.collection.JavaConverters._

/**
 * shapefile数据模型操作工厂类
 */
trait ShapeFileDMDaoFactory extends AtlasDataModelDaoFactory {
  /**
   * 操作工厂类的存储类型(fs, hdfs)
   */
  def canProcess(storage: String): Boolean
}

object ShapeFileDMDaoFactory {
  def getDao(storage: String): ShapeFileDMDaoFactory = {
    val factories = ServiceLoader.load(classOf[ShapeFileDMDaoFactory])
    factories.iterator().asScala.find(_.canProcess(storage))
      .getOrElse(throw NotFoundException("无法通过spi获取数据操作工厂类!"))
  }
}
