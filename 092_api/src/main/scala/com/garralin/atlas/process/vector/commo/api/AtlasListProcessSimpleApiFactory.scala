/*
 * Multi-input simple process contract. run takes an array of AtlasDataTag inputs instead of named
 * inputs. apply resolves the implementation the same way as the other simple factories, through
 * ServiceLoader and canProcess.
 */
package com.garralin.atlas.process.vector.commo.api

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.AtlasDataTag

import scala.collection.JavaConverters._

/**
 * 多元低级api处理
 */
trait AtlasListProcessSimpleApiFactory extends AtlasProcessSimpleApiFactory {
  def run(atlasDataTags: Array[AtlasDataTag],
          params: Map[String, String],
          resultDataName: AtlasDataName,
          resultMatchLabelOpt: Option[Map[String, String]]): Unit
}

object AtlasListProcessSimpleApiFactory {
  def apply(params: Map[String, String]): AtlasListProcessSimpleApiFactory = {
    // Each call builds a new loader, so providers are instantiated anew rather than reused across
    // calls.
    val loader = ServiceLoader.load(classOf[AtlasListProcessSimpleApiFactory])
    val factories = loader.iterator()

    factories.asScala.find(p => p.canProcess(params))
      .getOrElse({
        val msg = "无法获取多元低级api!"
        throw new NotFoundException(msg)
      })
  }
}
