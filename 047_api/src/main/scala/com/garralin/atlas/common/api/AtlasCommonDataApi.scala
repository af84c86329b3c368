package com.garralin.atlas.common.api

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName

import scala.collection.JavaConverters._

object AtlasCommonDataApi {
  val ATLAS_IO_TYPE = "atlas.io.type"

  // Picks the first ServiceLoader-registered implementation that accepts the given params
  def apply(params:Map[String, String]): AtlasCommonDataApi ={
    // A new loader per call re-instantiates providers each time.
    val dataApis = ServiceLoader.load(classOf[AtlasCommonDataApi])
    // Providers are instantiated lazily and the search stops at the first match, so classpath
    // registration order decides when several accept.
    val dataApiOpt = dataApis.iterator().asScala.find(_.canProcess(params))

    // Also thrown when no provider is registered at all.
    dataApiOpt.getOrElse(throw NotFoundException("无法获取数据io的api接口!"))
  }
}

trait AtlasCommonDataApi {
  def load(atlasDataName:AtlasDataName,
            dataLabelOpt:Option[Map[String, String]],
            dataStoreFormat:String,
            loadParams:Map[String, String]):Unit

  def save(atlasDataName:AtlasDataName,
           dataLabelOpt:Option[Map[String, String]],
           dataStoreFormat:String,
           saveParams:Map[String, String]):Unit

  /**
   * Accepts params whose ATLAS_IO_TYPE is this api's name and that _canProcess accepts.
   */
  def canProcess(params:Map[String,String]):Boolean =
    params.get(AtlasCommonDataApi.ATLAS_IO_TYPE).contains(getName) && _canProcess(params)

  def _canProcess(params:Map[String,String]):Boolean = true

  // IO type name this api answers to; an api that keeps it null is chosen only by its own canProcess.
  def getName: String = null
}
