/*
 * One-input simple process contract. run takes a single base input with optional match labels,
 * plus params and a result name with labels. apply picks its implementation from the ServiceLoader
 * providers.
 */
package com.garralin.atlas.process.vector.commo.api

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName

import scala.collection.JavaConverters._

/**
 * 一元低级api处理
 */
trait AtlasUnitaryProcessSimpleApiFactory extends AtlasProcessSimpleApiFactory {
  def run(baseDataName: AtlasDataName,
          baseMatchLabelOpt: Option[Map[String, String]],
          params: Map[String, String],
          resultDataName: AtlasDataName,
          resultMatchLabelOpt: Option[Map[String, String]]): Unit
}

object AtlasUnitaryProcessSimpleApiFactory {
  def apply(params: Map[String, String]): AtlasUnitaryProcessSimpleApiFactory = {
    val loader = ServiceLoader.load(classOf[AtlasUnitaryProcessSimpleApiFactory])
    val factories = loader.iterator()

    // find iterates lazily, so providers after the first one whose canProcess returns true are
    // never instantiated. If none match, NotFoundException is raised.
    factories.asScala.find(p => p.canProcess(params))
      .getOrElse({
        val msg = "无法获取一元低级api!"
        throw new NotFoundException(msg)
      })
  }
}
