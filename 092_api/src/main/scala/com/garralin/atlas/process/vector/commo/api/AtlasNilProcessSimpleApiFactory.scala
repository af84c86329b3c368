/*
 * No-input simple process contract. run gets only params and the result name with its optional
 * labels. apply returns the first registered provider whose canProcess accepts params.
 */
package com.garralin.atlas.process.vector.commo.api

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName

import scala.collection.JavaConverters._

/**
 * 无参方法低级api处理
 */
trait AtlasNilProcessSimpleApiFactory extends AtlasProcessSimpleApiFactory {
  def run(params: Map[String, String],
          resultDataName: AtlasDataName,
          resultMatchLabelOpt: Option[Map[String, String]]): Unit
}

object AtlasNilProcessSimpleApiFactory {
  def apply(params: Map[String, String]): AtlasNilProcessSimpleApiFactory = {
    val loader = ServiceLoader.load(classOf[AtlasNilProcessSimpleApiFactory])
    val factories = loader.iterator()

    factories.asScala.find(p => p.canProcess(params))
      .getOrElse({
        // This is reached when the provider list is empty or every provider rejects params.
        val msg = "无法获取无参方法低级api!"
        throw new NotFoundException(msg)
      })
  }
}
