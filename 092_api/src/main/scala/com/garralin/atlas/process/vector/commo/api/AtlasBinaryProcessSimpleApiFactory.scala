/*
 * Two-input simple process contract plus its lookup. apply scans the registered ServiceLoader
 * providers and returns the first one whose canProcess accepts params. run takes a base input and
 * another input, each with optional match labels, plus a result name and labels, and returns Unit
 * rather than a value.
 */
package com.garralin.atlas.process.vector.commo.api

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName

import scala.collection.JavaConverters._

/**
 * 二元低级api处理
 */
trait AtlasBinaryProcessSimpleApiFactory extends AtlasProcessSimpleApiFactory {
  def run(baseDataName: AtlasDataName,
          baseMatchLabelOpt: Option[Map[String, String]],
          otherDataName: AtlasDataName,
          otherMatchLabelOpt: Option[Map[String, String]],
          params: Map[String, String],
          resultDataName: AtlasDataName,
          resultMatchLabelOpt: Option[Map[String, String]]): Unit
}

object AtlasBinaryProcessSimpleApiFactory {
  def apply(params: Map[String, String]): AtlasBinaryProcessSimpleApiFactory = {
    val loader = ServiceLoader.load(classOf[AtlasBinaryProcessSimpleApiFactory])
    val factories = loader.iterator()

    // This stops at the first match in registration order. If no provider is registered, or none
    // accepts params, NotFoundException is thrown.
    factories.asScala.find(p => p.canProcess(params))
      .getOrElse({
        val msg = "无法获取二元低级api!"
        throw new NotFoundException(msg)
      })
  }
}
