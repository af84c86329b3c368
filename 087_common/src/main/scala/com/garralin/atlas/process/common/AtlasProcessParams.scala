/*
 * Picks a parameter parser for a parameter map. It scans the AtlasProcessParams implementations
 * registered with Java ServiceLoader and takes the first whose canProcess accepts the map. It
 * throws NotFoundException when none does.
 */
package com.garralin.atlas.process.common

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.params.AtlasParams

trait AtlasProcessParams extends AtlasParams {

  //获取参数
  def getParams(params: Map[String, String]): Map[String, String]

  def canProcess(params: Map[String, String]): Boolean
}

object AtlasProcessParams {

  def apply(processParams: Map[String, String]): AtlasProcessParams = {
    val atlasParamsIterator = ServiceLoader.load(classOf[AtlasProcessParams]).iterator()

    var find = false
    var atlasParams: AtlasProcessParams = null

    // Stops at the first match, so when several providers accept the map, registration order
    // decides which one is used.
    while (atlasParamsIterator.hasNext && !find) {
      atlasParams = atlasParamsIterator.next()
      if (atlasParams.canProcess(processParams)) {
        find = true
      }
    }

    if (find) {
      atlasParams
    } else {
      val message = s"无法找到参数解析器!"
      throw NotFoundException(message)
    }
  }
}
