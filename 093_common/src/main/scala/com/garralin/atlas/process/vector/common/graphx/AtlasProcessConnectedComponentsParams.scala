/*
 * Turns request parameters for the connected-components process into its stored form and
 * recognises that process by name. getParams keeps only the field-name key, and the implicit
 * getConnectedField reads it back, falling back to a default.
 */
package com.garralin.atlas.process.vector.common.graphx

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 连通图打标签处理参数
 */
class AtlasProcessConnectedComponentsParams extends AtlasProcessParams{
  /**
   * 解析接口传递过来的参数，生成字符串键值对形式的参数内容
   *
   * @param params 接口传递参数
   * @return 字符串键值对形式的参数内容
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    // Starts empty, so when the field name is absent the result is an empty map.
    val map = new mutable.HashMap[String, String]()

    //需要生成连通标签的字段
    AtlasParams.putIfExistToLower(params, AtlasProcessConnectedComponentsParams.FIELD_NAME,
      map, AtlasProcessConnectedComponentsParams.FIELD_NAME)

    map.toMap
  }

  /**
   * 根据参数判断是否属于当前处理器
   *
   * @param processParams 参数集合
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean =
    // True only when a process name is present and exactly equals the connected-components process
    // name; a missing name gives false.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(VectorDataSetConnectedComponentsProcess.NAME == _)
}

object AtlasProcessConnectedComponentsParams{
  val FIELD_NAME = "atlas.process.connected.components.field.name"

  val DEFAULT_CONNECTED_FIELD = "connectedfield"

  implicit class RichConnectedComponentsParams(params: Map[String, String]) {
    /**
     * A missing key yields "connectedfield" instead of an error.
     */
    def getConnectedField: String = params.getOrElse(
      AtlasProcessConnectedComponentsParams.FIELD_NAME,
      AtlasProcessConnectedComponentsParams.DEFAULT_CONNECTED_FIELD)

  }
}
