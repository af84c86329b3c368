/*
 * Reduces a generic parameter map to the keys each graph operation uses. Schema creation and
 * schema lookup pass the map through unchanged. The write path folds the save-node and save-edge
 * flags into one WRITE_CONTENT value and forwards the append and JSON field keys. The read path
 * forwards the node and edge class, property and filter keys. Any other key is left out of the
 * write and read results.
 */
package com.garralin.atlas.dataset.graph.common

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.data.common.storage.impl.AbstractAtlasDataParams
import com.garralin.atlas.dataset.graph.common.AtlasGraphDataSet.WriteContent

/**
 * 图数据存储抽象类
 */
abstract class AbstractGraphDataParams extends AbstractAtlasDataParams {
  /**
   * 抽取创建参数
   */
  override def extractCreateSchemaParams(params: Map[String, String]): Map[String, String] = params

  /**
   * 抽取获取Schema参数
   */
  override def extractGetSchemaParams(params: Map[String, String]): Map[String, String] = params

  /**
   * 抽取写数据参数
   */
  override def extractWriteParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    // Option.forall makes a missing flag count as true, and a value other than true or false, in
    // any letter case, makes toBoolean throw.
    val isWriteEdge = params.get(AtlasGraphDataSet.IS_WRITE_EDGE).forall(_.toBoolean)
    val isWriteNode = params.get(AtlasGraphDataSet.IS_WRITE_NODE).forall(_.toBoolean)
    // Both flags true, both false or both missing fall through to ALL; for example, giving only
    // save.node=false yields EDGE.
    if( isWriteEdge && !isWriteNode){
      map.put(AtlasGraphDataSet.WRITE_CONTENT, WriteContent.EDGE)
    }else if(isWriteNode && !isWriteEdge) {
      map.put(AtlasGraphDataSet.WRITE_CONTENT, WriteContent.NODE)
    }else {
      map.put(AtlasGraphDataSet.WRITE_CONTENT, WriteContent.ALL)
    }

    // Each call passes the same key as both the source name and the target name.
    AtlasParams.putIfExist(params, AtlasGraphDataSet.EDGE_STORAGE_IS_APPEND, map, AtlasGraphDataSet.EDGE_STORAGE_IS_APPEND)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.NODE_STORAGE_IS_APPEND, map, AtlasGraphDataSet.NODE_STORAGE_IS_APPEND)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.WRITE_JSON_FIELDS, map, AtlasGraphDataSet.WRITE_JSON_FIELDS)
    map.toMap
  }

  /**
   * 抽取读取数据参数
   */
  override def extractReadParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params, AtlasGraphDataSet.SELECT_NODE_CLASS, map, AtlasGraphDataSet.SELECT_NODE_CLASS)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.ENABLE_NODE_PROPERTIES, map, AtlasGraphDataSet.ENABLE_NODE_PROPERTIES)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.FILTER_NODE_EXPRESSION, map, AtlasGraphDataSet.FILTER_NODE_EXPRESSION)

    AtlasParams.putIfExist(params, AtlasGraphDataSet.SELECT_EDGE_CLASS, map, AtlasGraphDataSet.SELECT_EDGE_CLASS)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.ENABLE_EDGE_PROPERTIES, map, AtlasGraphDataSet.ENABLE_EDGE_PROPERTIES)
    AtlasParams.putIfExist(params, AtlasGraphDataSet.FILTER_EDGE_EXPRESSION, map, AtlasGraphDataSet.FILTER_EDGE_EXPRESSION)
    map.toMap
  }
}
