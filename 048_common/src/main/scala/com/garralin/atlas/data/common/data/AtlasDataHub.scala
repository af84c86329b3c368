/*
 * Loads AtlasDataStore providers through Java's ServiceLoader and caches them, with their formats
 * and a format-to-IO-name map. getAtlasDataStore picks a store by asking each provider whether it
 * can process the parameters.
 */
package com.garralin.atlas.data.common.data

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException

import scala.collection.JavaConverters._

/**
  * 数据源工厂
  */
object AtlasDataHub {

  lazy val DATA_IO_MAP: Map[String, String] = {
    // Built from DATA_STORES. If two stores report the same format, toMap keeps the later one.
    DATA_STORES.map(ds => {
      ds.getDataStoreFormat -> ds.getDataIoName
    }).toMap
  }

  lazy val DATA_STORE_FORMATS: Array[String] = DATA_STORES.map(_.getDataStoreFormat)

  /**
    * 从spi中获取所有注册的存储类
    */
  lazy val DATA_STORES: Array[AtlasDataStore] = {
    val factories: ServiceLoader[AtlasDataStore] = ServiceLoader.load(classOf[AtlasDataStore])
    factories.iterator().asScala.toArray
  }

  /**
    * 根据参数获取适合的插件
    */
  def getAtlasDataStore(params: Map[String, String]): AtlasDataStore = {
    // Loads providers again on every call instead of using DATA_STORES. The first provider, in
    // iteration order, whose canProcess is true is returned.
    val factories: ServiceLoader[AtlasDataStore] = ServiceLoader.load(classOf[AtlasDataStore])
    val factoryOpt: Option[AtlasDataStore] = factories.iterator().asScala.find(factory => factory.canProcess(params))
    factoryOpt.getOrElse(throw NotFoundException("无法获取到数据源!"))
  }

}
