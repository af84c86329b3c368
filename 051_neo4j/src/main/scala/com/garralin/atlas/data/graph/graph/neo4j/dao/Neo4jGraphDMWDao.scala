/*
 * Builds the connection options and Cypher write statements that a graph write job uses to load
 * nodes or edges into Neo4j. Only `partition` does real work: it reads host and credentials from
 * the constructor's storage params, then picks a node or edge statement from the partition params
 * and the append flag. Property lists and labels are spliced into the Cypher through
 * `getPropExpression` and `quoteIdentifier`. The result is two maps: one with the driver format,
 * and one with url, credentials, query and, for nodes only, a setup script.
 */
package com.garralin.atlas.data.graph.graph.neo4j.dao

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.{AtlasDataModelWDao, AtlasDataName}
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasResultMetadata}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.data.storage.graph.neo4j.Neo4jGraphDbStorageInfo
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils

/**
 * Neo4j的数据访问对象
 */
class Neo4jGraphDMWDao(override var storageDataName: AtlasDataName,
                       override var storageSchema: AtlasSchema,
                       override var createSchema: AtlasSchema,
                       storageParams: Map[String, String]) extends AtlasDataModelWDao with LazyLogging {
  override def writeAppend[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    throw NotImplementedException("暂未实现当前方法!")
  }

  override def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw NotImplementedException("暂未实现当前方法!")
  }

  override def writeCreate[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    throw NotImplementedException("暂未实现当前方法!")
  }

  /**
   * Returns two maps in order: the first holds only "format", the second holds the url, both
   * credentials, "query" and possibly "script". A missing host, username or password key, or a
   * missing query mode or label, makes the Map lookup throw NoSuchElementException.
   */
  override def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T], partitionParam: Map[String, String]): Seq[Map[String, String]] = {
    //共有的连接参数
    val neo4jUrl = Neo4jGraphDbStorageInfo.CONNECT_HEAD + storageParams(GraphDbStorageInfo.GRAPH_CONNECT_HOST)
    val baseParams = Map[String, String](
      "url" -> neo4jUrl,
      "authentication.basic.username" -> storageParams(GraphDbStorageInfo.GRAPH_USERNAME),
      "authentication.basic.password" -> storageParams(GraphDbStorageInfo.GRAPH_PASSWORD)
    )

    // When this is empty, no extra property assignments are added to the SET clauses.
    val jsonFields = partitionParam.getOrElse(AtlasGraphDataSet.WRITE_JSON_FIELDS, "")
    //根据数据集类型，构造其他需要增加的参数，即写入要执行的Query
    val queryMode = partitionParam(AtlasGraphDataSet.QUERY_MODE)
    val label = quoteIdentifier(partitionParam(AtlasGraphDataSet.WRITE_LABEL))
    var script:String = null
    var queryMap:Map[String, String] = Map.empty
    var queryCypher:String = null
    // Any query mode other than NODE is handled as an edge write.
    if(AtlasGraphDataSet.QueryMode.NODE == queryMode){
      // Overwrite happens only when the append flag is "false". An absent flag counts as append,
      // and a value that is neither true nor false makes toBoolean throw.
      val isOverwrite = !partitionParam.getOrElse(AtlasGraphDataSet.NODE_STORAGE_IS_APPEND, "true").toBoolean
      val nodePropExpression = getPropExpression(jsonFields, "n")
      // In overwrite mode, a matched node has every property wiped by n={}, and only id, name,
      // class and the listed fields are set again. A node that had an extra property "age" loses
      // it unless "age" is in the field list.
      if(isOverwrite){
        queryCypher =
          s"""
             |MERGE (n:${label} {${AtlasGraphSchema.NODE.ID}:event.${AtlasGraphSchema.NODE.ID}})
             |ON MATCH SET n={}, n.${AtlasGraphSchema.NODE.ID} = event.${AtlasGraphSchema.NODE.ID} , n.${AtlasGraphSchema.NODE.NAME} = event.${AtlasGraphSchema.NODE.NAME}, n.${AtlasGraphSchema.NODE.CLASS} = event.${AtlasGraphSchema.NODE.CLASS} $nodePropExpression
             |ON CREATE SET n.${AtlasGraphSchema.NODE.ID} = event.${AtlasGraphSchema.NODE.ID} , n.${AtlasGraphSchema.NODE.NAME} = event.${AtlasGraphSchema.NODE.NAME}, n.${AtlasGraphSchema.NODE.CLASS} = event.${AtlasGraphSchema.NODE.CLASS} $nodePropExpression
             |""".stripMargin
      }else{
        // In append mode, SET updates only the listed properties and keeps any others already on
        // the node.
        queryCypher =
          s"""
             |MERGE (n:${label} {${AtlasGraphSchema.NODE.ID}: event.${AtlasGraphSchema.NODE.ID}})
             |SET n.${AtlasGraphSchema.NODE.ID} = event.${AtlasGraphSchema.NODE.ID} , n.${AtlasGraphSchema.NODE.NAME} = event.${AtlasGraphSchema.NODE.NAME}, n.${AtlasGraphSchema.NODE.CLASS} = event.${AtlasGraphSchema.NODE.CLASS} $nodePropExpression
             |""".stripMargin
      }
      //添加唯一性约束(针对id)及名称索引
      script =
        // Only node writes get this script: a uniqueness constraint on id, which the MERGE by id
        // relies on, plus an index on name. Both use IF NOT EXISTS, so rerunning it does no harm.
        s"""
           |CREATE CONSTRAINT IF NOT EXISTS FOR (n:${label}) REQUIRE n.${AtlasGraphSchema.NODE.ID} IS UNIQUE;
           |CREATE INDEX IF NOT EXISTS FOR (n:${label}) ON (n.${AtlasGraphSchema.NODE.NAME});
           |""".stripMargin

    }else{
      val isOverwrite = !partitionParam.getOrElse(AtlasGraphDataSet.EDGE_STORAGE_IS_APPEND, "true").toBoolean
      val src_class = quoteIdentifier(partitionParam(AtlasGraphDataSet.WRITE_ST_LABEL))
      val end_class = quoteIdentifier(partitionParam(AtlasGraphDataSet.WRITE_END_LABEL))
      val edgePropExpression = getPropExpression(jsonFields, "e")
      // If either endpoint node is not found, MATCH yields no row, so nothing is written for that
      // event.
      if(isOverwrite){
        //先删除存在关系的边，然后创建新边。保证边的唯一性
        queryCypher =
          // The undirected OPTIONAL MATCH deletes edges with this label in both directions. The
          // OPTIONAL MATCH gives one row per deleted edge, and WITH DISTINCT folds those rows back
          // to one so that exactly one new edge is created.
          s"""
             |MATCH (src:$src_class {${AtlasGraphSchema.NODE.ID}: event.${AtlasGraphSchema.EDGE.NODE_ST}})
             |MATCH (dst:$end_class {${AtlasGraphSchema.NODE.ID}: event.${AtlasGraphSchema.EDGE.NODE_END}})
             |WITH src, dst, event
             |OPTIONAL MATCH (src)-[ed:$label]-(dst)
             |DELETE ed
             |WITH DISTINCT src, dst, event
             |CREATE (src)-[e:$label]->(dst)
             |SET e.${AtlasGraphSchema.EDGE.ID} = event.${AtlasGraphSchema.EDGE.ID}, e.${AtlasGraphSchema.EDGE.NAME} = event.${AtlasGraphSchema.EDGE.NAME}, e.${AtlasGraphSchema.EDGE.CLASS} = event.${AtlasGraphSchema.EDGE.CLASS} $edgePropExpression
             |""".stripMargin
      }else{
        // MERGE reuses an existing src->dst edge with this label, so repeated appends update that
        // edge rather than add new ones.
        queryCypher =
          s"""
             |MATCH (src:$src_class {${AtlasGraphSchema.NODE.ID}: event.${AtlasGraphSchema.EDGE.NODE_ST}})
             |MATCH (dst:$end_class {${AtlasGraphSchema.NODE.ID}: event.${AtlasGraphSchema.EDGE.NODE_END}})
             |WITH src, dst, event
             |MERGE (src)-[e:$label]->(dst)
             |SET e.${AtlasGraphSchema.EDGE.ID} = event.${AtlasGraphSchema.EDGE.ID}, e.${AtlasGraphSchema.EDGE.NAME} = event.${AtlasGraphSchema.EDGE.NAME}, e.${AtlasGraphSchema.EDGE.CLASS} = event.${AtlasGraphSchema.EDGE.CLASS} $edgePropExpression
             |""".stripMargin
      }
    }
    queryMap = Map[String, String]("query" -> queryCypher)

    //获取分区
    Seq(Map[String, String]("format" -> Neo4jGraphDbStorageInfo.STORAGE_DRIVER_CLASS), baseParams ++ queryMap ++ (if(script != null) Map[String, String]("script" -> script) else Map.empty[String, String]))
  }

  /**
   * 根据逗号分隔的字段列表生成属性赋值表达式
   * @param jsonFields 字段列表
   * @param nameAlias 节点或边的别名
   */
  def getPropExpression(jsonFields:String, nameAlias:String): String = {
    // Example: "age, city" with alias "n" gives ", n.`age` = event.`age`, n.`city` =
    // event.`city`". The leading comma lets the text be appended straight after the fixed SET
    // items. StringUtils.split drops empty tokens, so "a,,b" yields two fields.
    if(StringUtils.isNotBlank(jsonFields)){
      val jsonFieldArray = StringUtils.split(jsonFields, ",")
      val sb = new StringBuilder
      jsonFieldArray.foreach(field => {
        val quotedField = quoteIdentifier(field.trim)
        sb.append(s", $nameAlias.$quotedField = event.$quotedField")
      })
      sb.toString()
    }else
      ""
  }

  /**
   * Wraps the name in backticks and doubles any backtick inside, so a`b becomes `a``b`, keeping
   * labels and field names from breaking the Cypher text.
   */
  private def quoteIdentifier(name: String): String = {
    "`" + name.replace("`", "``") + "`"
  }

  /**
   * Does nothing after a write.
   */
  override def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T], atlasResultMetadata: AtlasResultMetadata): Unit = {}
}
