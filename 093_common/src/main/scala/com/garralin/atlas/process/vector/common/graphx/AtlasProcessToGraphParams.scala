/*
 * Turns request parameters for the data-to-graph process into its stored form and recognises that
 * process by name. getParams copies twelve keys, an id, name, class and props for each of the
 * source, destination and edge, and drops anything else. The implicit RichToGraphParams reads them
 * back: id, name and class are required, and each props value is a comma-separated list.
 */
package com.garralin.atlas.process.vector.common.graphx

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 数据转图处理处理参数
 */
class AtlasProcessToGraphParams extends AtlasProcessParams {
  /**
   * 解析接口传递过来的参数，生成字符串键值对形式的参数内容
   *
   * @param params 接口传递参数
   * @return 字符串键值对形式的参数内容
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    // Starts empty; each of the following calls copies one key only when the caller supplied it,
    // so absent keys stay absent rather than defaulted.
    val map = new mutable.HashMap[String, String]()

    //输出点编码字段
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.SRC_ID, map, AtlasProcessToGraphParams.SRC_ID)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.SRC_NAME, map, AtlasProcessToGraphParams.SRC_NAME)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.SRC_CLASS, map, AtlasProcessToGraphParams.SRC_CLASS)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.SRC_PROPS, map, AtlasProcessToGraphParams.SRC_PROPS)

    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.DST_ID, map, AtlasProcessToGraphParams.DST_ID)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.DST_NAME, map, AtlasProcessToGraphParams.DST_NAME)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.DST_CLASS, map, AtlasProcessToGraphParams.DST_CLASS)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.DST_PROPS, map, AtlasProcessToGraphParams.DST_PROPS)

    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.EDGE_ID, map, AtlasProcessToGraphParams.EDGE_ID)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.EDGE_NAME, map, AtlasProcessToGraphParams.EDGE_NAME)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.EDGE_CLASS, map, AtlasProcessToGraphParams.EDGE_CLASS)
    AtlasParams.putIfExistToLower(params, AtlasProcessToGraphParams.EDGE_PROPS, map, AtlasProcessToGraphParams.EDGE_PROPS)

    // Keys outside the twelve graph settings are not carried into the result.
    map.toMap
  }

  /**
   * 根据参数判断是否属于当前处理器
   *
   * @param processParams 参数集合
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean =
    // True only when a process name is present and exactly equals the data-to-graph process name;
    // a missing name gives false.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(VectorDataToGraphProcess.NAME == _)
}

/**
 * Parameter keys shared by getParams and the readers below; the same key is used on input and in
 * the stored map.
 */
object AtlasProcessToGraphParams{
  val SRC_ID = "atlas.data.graph.src.id"
  val SRC_NAME = "atlas.data.graph.src.name"
  val SRC_CLASS = "atlas.data.graph.src.class"
  val SRC_PROPS = "atlas.data.graph.src.props"
  val DST_ID = "atlas.data.graph.dst.id"
  val DST_NAME = "atlas.data.graph.dst.name"
  val DST_CLASS = "atlas.data.graph.dst.class"
  val DST_PROPS = "atlas.data.graph.dst.props"
  val EDGE_ID = "atlas.data.graph.edge.id"
  val EDGE_NAME = "atlas.data.graph.edge.name"
  val EDGE_CLASS = "atlas.data.graph.edge.class"
  val EDGE_PROPS = "atlas.data.graph.edge.props"

  /**
   * Readers over a parameter map; the id, name and class getters use params(key), so a missing key
   * throws NoSuchElementException, while the props getters tolerate absence.
   */
  implicit class RichToGraphParams(params: Map[String, String]) {
    def getSrcId: String = params(AtlasProcessToGraphParams.SRC_ID)
    def getSrcName: String = params(AtlasProcessToGraphParams.SRC_NAME)
    def getSrcClass: String = params(AtlasProcessToGraphParams.SRC_CLASS)
    /**
     * String.split on a comma does not trim and drops trailing empties: "a, b," gives Array("a", "
     * b"); an absent key gives an empty array, but an empty string gives Array("").
     */
    def getSrcProps: Array[String] = params.get(AtlasProcessToGraphParams.SRC_PROPS).map(_.split(",")).getOrElse(Array.empty[String])

    def getDstId: String = params(AtlasProcessToGraphParams.DST_ID)
    def getDstName: String = params(AtlasProcessToGraphParams.DST_NAME)
    def getDstClass: String = params(AtlasProcessToGraphParams.DST_CLASS)
    def getDstProps: Array[String] = params.get(AtlasProcessToGraphParams.DST_PROPS).map(_.split(",")).getOrElse(Array.empty[String])

    def getEdgeId: String = params(AtlasProcessToGraphParams.EDGE_ID)
    def getEdgeName: String = params(AtlasProcessToGraphParams.EDGE_NAME)
    def getEdgeClass: String = params(AtlasProcessToGraphParams.EDGE_CLASS)
    def getEdgeProps: Array[String] = params.get(AtlasProcessToGraphParams.EDGE_PROPS).map(_.split(",")).getOrElse(Array.empty[String])
  }
}
