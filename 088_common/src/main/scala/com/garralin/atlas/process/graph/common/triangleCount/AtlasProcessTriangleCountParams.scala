/*
 * Reads the triangle-count options out of a raw process parameter map. getParams keeps only the
 * count-field entry. canProcess picks this process by its name. RichParams lets callers fetch the
 * count field, and it throws ParamException when that field is absent.
 */
package com.garralin.atlas.process.graph.common.triangleCount

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessTriangleCountParams extends AtlasProcessParams {
  /**
   * Builds a fresh map that copies over just the COUNT_FIELD entry when the input has it, so every
   * other key is dropped and an input lacking it yields an empty map.
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExistToLower(params, AtlasProcessTriangleCountParams.COUNT_FIELD, map, AtlasProcessTriangleCountParams.COUNT_FIELD)
    map.toMap
  }

  /**
   * A missing process-name key gives false, and so does any name other than
   * TriangleCountProcess.NAME.
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams
      .get(AtlasProcess.PROCESS_NAME)
      .exists(x => TriangleCountProcess.NAME.equals(x))
  }
}

object AtlasProcessTriangleCountParams {
  val COUNT_FIELD = "atlas.process.triangle.count.field"

  implicit class RichParams(params: Map[String, String]) {

    def getCountField: String = {
      params.getOrElse(COUNT_FIELD, {
        val msg = "必须设置新增计数字段名称!"
        throw ParamException(msg)
      })
    }
  }
}
