/*
 * Declares the graph dataset trait, which adds nothing to AtlasDataSet, and a companion holding
 * the parameter keys and value constants that graph read, write and schema code look up by string.
 */
package com.garralin.atlas.dataset.graph.common

import com.garralin.atlas.data.common.dataset.AtlasDataSet

/**
 * Takes the same three type parameters as AtlasDataSet and passes them straight through.
 */
trait AtlasGraphDataSet[Q, R, T] extends AtlasDataSet[Q, R, T]

object AtlasGraphDataSet extends Serializable {

  //数据集分区
  val DATASET_PARTITION_ID: String = "atlas.dataset.partition.id"
  //抽取节点class范围
  val SELECT_NODE_CLASS = "atlas.dataset.graph.node.class"
  //是否启用节点属性
  val ENABLE_NODE_PROPERTIES = "atlas.dataset.graph.node.properties.enable"
  //节点表达式
  val FILTER_NODE_EXPRESSION = "atlas.dataset.graph.node.filter"
  //抽取关系class范围
  val SELECT_EDGE_CLASS = "atlas.dataset.graph.edge.class"
  //是否启用关系属性
  val ENABLE_EDGE_PROPERTIES = "atlas.dataset.graph.edge.properties.enable"
  //关系表达式
  val FILTER_EDGE_EXPRESSION = "atlas.dataset.graph.edge.filter"
  //分区数量
  val NUMBER_PARTITIONS: String = "atlas.dataset.partition.number.param"
  //抽取模式(NODE、EDGE)
  val QUERY_MODE = "query.mode"
  //写入参数
  val WRITE_ST_LABEL = "atlas.dataset.write.st.label"
  val WRITE_END_LABEL = "atlas.dataset.write.end.label"
  val WRITE_LABEL = "atlas.dataset.write.label"
  val WRITE_JSON_FIELDS = "atlas.dataset.write.json.fields"

  /**
   * These two are input flags, and WRITE_CONTENT holds the single value AbstractGraphDataParams
   * derives from them.
   */
  val IS_WRITE_NODE = "atlas.dataset.write.save.node"
  val IS_WRITE_EDGE = "atlas.dataset.write.save.edge"
  val WRITE_CONTENT = "atlas.dataset.write.content"

  /**
   * extractWriteParams forwards both keys unchanged.
   */
  val NODE_STORAGE_IS_APPEND = "atlas.storage.write.node.is.append"
  val EDGE_STORAGE_IS_APPEND = "atlas.storage.write.edge.is.append"
  /**
   * These are the values stored under WRITE_CONTENT.
   */
  object WriteContent {
    val ALL = "all"
    val NODE = "node"
    val EDGE = "edge"
  }

  /**
   * These are the values for the QUERY_MODE key.
   */
  object QueryMode {
    val NODE = "node"
    val EDGE = "edge"
  }
}
