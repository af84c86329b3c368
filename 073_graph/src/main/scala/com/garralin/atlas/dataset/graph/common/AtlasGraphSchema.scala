/*
 * Describes graph data by a replaceable data name and always reports the GRAPH data type. The
 * companion adds a factory and the string names used for node and edge fields and for JSON schema
 * keys.
 */
package com.garralin.atlas.dataset.graph.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager

/**
 * 图数据schema
 */
class AtlasGraphSchema(var dataName: AtlasDataName) extends AtlasSchema{

  override def getDataName: AtlasDataName = this.dataName

  /**
   * dataName is a var, so this overwrites the value given at construction.
   */
  override def setDataName(dataName: AtlasDataName): Unit = this.dataName = dataName

  override def getDataType: String = DataManager.DataType.GRAPH
}

object AtlasGraphSchema extends Serializable {
  //构造方法
  def apply(dataName: AtlasDataName): AtlasGraphSchema = new AtlasGraphSchema(dataName)

  val NODE_FROM_SRC = "src"
  val NODE_FROM_DST = "dst"

  //json schema
  val JSON_SCHEMA = "atlas.dataset.graph.schema.json"
  val SRC_JSON_SCHEMA = "atlas.dataset.graph.schema.src.json"
  val DST_JSON_SCHEMA = "atlas.dataset.graph.schema.dst.json"

  object NODE{
    val ID = "node_id"
    val NAME = "node_name"
    val CLASS = "node_class"
    val PROPS = "node_props"
    val FROM = "node_from"
  }

  /**
   * Edge records carry both endpoint ids with their classes alongside the edge's own id, name,
   * class and properties.
   */
  object EDGE{
    val NODE_ST = "node_st"
    val NODE_ST_CLASS = "node_st_class"
    val NODE_END = "node_end"
    val NODE_END_CLASS = "node_end_class"
    val ID = "edge_id"
    val NAME = "edge_name"
    val CLASS = "edge_class"
    val PROPS = "edge_props"
  }
}
