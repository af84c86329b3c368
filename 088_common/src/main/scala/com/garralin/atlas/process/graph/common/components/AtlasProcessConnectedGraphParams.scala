/*
 * Defines the single parameter of the connected-graph process, the name of the field that holds
 * the connectivity ID. It copies that key out of a larger map, and reading it fails fast when it
 * is absent.
 */
package com.garralin.atlas.process.graph.common.components
import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.graph.common.components.AtlasProcessConnectedGraphParams.CONNECTED_FIELD

import scala.collection.mutable

/**
 * 【功能描述】构建图数据集的联通性ID
 */
class AtlasProcessConnectedGraphParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map: mutable.Map[String, String] = new mutable.HashMap[String, String]()
    AtlasParams.putIfExistToLower(params, CONNECTED_FIELD, map, CONNECTED_FIELD)
    map.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    // Returns true only when the process name is exactly "connected-graph".
    processParams.get(AtlasProcess.PROCESS_NAME).exists(ConnectedGraphProcess.NAME == _)
  }
}

object AtlasProcessConnectedGraphParams {
  val CONNECTED_FIELD = "atlas.process.graph.connected.field"

  implicit class RichParams(params: Map[String,String]) {
    def getConnectedField: String = {
      // The default block runs only when the key is missing, so callers get a ParamException
      // instead of null.
      params.getOrElse(CONNECTED_FIELD,{
        val message = s"必须设置新增连通标识字段名称!"
        throw ParamException(message)
      })
    }
  }
}
