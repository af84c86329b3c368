/*
 * Finds a data-model factory for a storage kind through ServiceLoader. Each call loads the
 * registered implementations again and returns the first whose canProcess accepts the name; if
 * none does, it throws NotFoundException.
 */
package com.garralin.atlas.data.vector.geojson.dao

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataModelDaoFactory

import scala.collection.JavaConverters._

/**
 * GeoJSON数据模型操作工厂类
 */
trait GeoJsonDMDaoFactory extends AtlasDataModelDaoFactory {
  /**
   * 操作工厂类的存储类型(clob, blob)
   */
  def canProcess(storage: String): Boolean
}

object GeoJsonDMDaoFactory {
  def getDao(storage: String): GeoJsonDMDaoFactory = {
    val factories = ServiceLoader.load(classOf[GeoJsonDMDaoFactory])
    factories.iterator().asScala.find(_.canProcess(storage))
      .getOrElse(throw NotFoundException("无法通过spi获取数据操作工厂类!"))
  }
}
