/*
 * Defines a plug-in point for Spark settings to set or append; the companion collects every
 * implementation registered with Java's ServiceLoader.
 */
package com.garralin.atlas.framework.spark.common.config

import java.util.ServiceLoader

import scala.collection.JavaConverters._

/**
  * 配置参数设置接口，用于扩展设置spark的配置参数
  */
trait AtlasSparkConfig {

  /**
    * 获取需要设定的配置参数，以key-value对返回
    *
    * @return spark配置参数
    */
  def getConfig:Map[String,Any]

  /**
    * 获取需要追加的Spark配置参数
    *
    * @return 追加的配置参数
    */
  def getAppendConfig:Map[String,Any]
}

object AtlasSparkConfig {
  def apply(): Array[AtlasSparkConfig] = {
    val factories = ServiceLoader.load(classOf[AtlasSparkConfig])
    // Returns an empty array if none are registered.
    factories.iterator().asScala.toArray
  }
}
