/*
 * Parsers that turn a URI into an AtlasDataName and a string are found through Java's
 * ServiceLoader, and the first one whose canProcess accepts the format is used.
 */
package com.garralin.atlas.data.storage.filesystem.params

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName

import java.util.ServiceLoader
import scala.collection.JavaConverters._

trait UrIParams {
  /**
   * 基于URI返回存储对应的数据名称和参数
   * @param uri
   * @return
   */
  def extractUrlParams(uri:String):(AtlasDataName,String)

  def canProcess(format: String): Boolean
}

object UrIParams{
  // 通过SPI查找第一个能处理指定格式的参数解析器
  def apply(format: String): UrIParams = {
    val services = ServiceLoader.load(classOf[UrIParams])
    // Providers are tried in loader order and the search stops at the first match; if none match,
    // NotFoundException is thrown.
    services.iterator().asScala.find(_.canProcess(format))
      .getOrElse(throw new NotFoundException("未找到指定的格式存储对应的参数解析器"))
  }
}
