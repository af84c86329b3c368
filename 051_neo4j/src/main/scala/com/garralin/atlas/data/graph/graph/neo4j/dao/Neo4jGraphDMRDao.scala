/*
 * Turns a graph read request into Neo4j read settings. partition builds Cypher for nodes and for
 * edges from the requested labels, filter expressions and property flags, then runs count queries
 * over the stored connection. It returns a format entry followed by a node map and an edge map,
 * each holding a query, a record count and a partition count. query is not implemented, and
 * afterRead releases nothing.
 */
package com.garralin.atlas.data.graph.graph.neo4j.dao

import com.garralin.atlas.common.error.{NoExpectException, NotImplementedException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelRDao
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import com.garralin.atlas.data.storage.graph.neo4j.Neo4jGraphDbStorageInfo
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.neo4j.driver.Result

/**
 * <p> Neo4j 图数据读接口
 */
class Neo4jGraphDMRDao(storageParams: Map[String, String], var aSchema: AtlasSchema) extends AtlasDataModelRDao with LazyLogging {
  // 图结构
  val graphSchema: AtlasGraphSchema = aSchema.asInstanceOf[AtlasGraphSchema]

  /**
   * 查询方法，返回迭代器
   *
   * @param queryParams 查询参数
   * @tparam Q 查询条件类型
   * @tparam R 索引结果类型
   * @tparam T 迭代器子项类型
   * @return 查询得到的迭代器
   */
  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R],
                              queryParams: Map[String, String]): Iterator[T] = {
    // This method throws NotImplementedException whatever index or parameters it gets.
    val errorMessage = s"暂未实现当前方法!"
    throw NotImplementedException(errorMessage)
  }

  /**
   * 将过滤条件转化为cypher
   *
   * @param classOpt  逗号分隔的标签
   * @param filterOpt 过滤表达式
   * @param variable  cypher变量名
   * @return 过滤cypher片段
   */
  private def getFilterCypher(classOpt: Option[String], filterOpt: Option[String], variable: String): String = {
    // Each comma-separated entry becomes one label test, and the tests are joined with or; for
    // example, "Person,:Org:Firm" with variable n gives " AND (n:`Person` or n:`Org`:`Firm`)".
    // Colons inside an entry require all of those labels.
    var filterCypher = classOpt.map(classes => {
      classes.split(",").map(nClass => {
        val label = if (nClass.startsWith(":")) {
          nClass.substring(1)
        } else {
          nClass
        }
        s"$variable:${label.split(":").map(quoteLabel).mkString(":")}"
      }).mkString(" or ")
    }).map(ep => {
      s" AND ($ep)"
    }).getOrElse("")

    // The filter expression is inserted verbatim and joined with AND. With no classes and a blank
    // filter the result is empty, so the caller's "WHERE true" clause stays valid.
    if (filterOpt.isDefined && StringUtils.isNotBlank(filterOpt.get)) {
      filterCypher = s"$filterCypher AND (${filterOpt.get})"
    }
    filterCypher
  }

  /**
   * 将标签名转为cypher标识符
   *
   * @param label 标签名
   * @return 反引号包裹的标签
   */
  private def quoteLabel(label: String): String = {
    "`" + label.trim.replace("`", "``") + "`"
  }

  /**
   * 对参数进行分区
   *
   * @param queryParams 查询条件
   * @return
   */
  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R],
                               queryParams: Map[String, String]): Array[Map[String, String]] = {

    // A missing value throws NoSuchElementException and a non-numeric one throws
    // NumberFormatException. getPartition treats this value as the number of records per
    // partition.
    val numberOfPartitions = queryParams(AtlasGraphDataSet.NUMBER_PARTITIONS).toInt
    val nodeClassesOpt = queryParams.get(AtlasGraphDataSet.SELECT_NODE_CLASS)
    val filterNodeOpt = queryParams.get(AtlasGraphDataSet.FILTER_NODE_EXPRESSION)
    val enableNodePropertiesOpt = queryParams.get(AtlasGraphDataSet.ENABLE_NODE_PROPERTIES)
    val edgeClassesOpt = queryParams.get(AtlasGraphDataSet.SELECT_EDGE_CLASS)
    val filterEdgeOpt = queryParams.get(AtlasGraphDataSet.FILTER_EDGE_EXPRESSION)
    val enableEdgePropertiesOpt = queryParams.get(AtlasGraphDataSet.ENABLE_EDGE_PROPERTIES)

    // Without host, user name and password in storageParams, these lookups throw.
    val neo4jUrl = s"${Neo4jGraphDbStorageInfo.CONNECT_HEAD}${storageParams(GraphDbStorageInfo.GRAPH_CONNECT_HOST)}"

    val baseParams = Map(
      "url" -> neo4jUrl,
      "authentication.basic.username" -> storageParams(GraphDbStorageInfo.GRAPH_USERNAME),
      "authentication.basic.password" -> storageParams(GraphDbStorageInfo.GRAPH_PASSWORD)
    )

    // 节点过滤条件
    val nodeFilterCypher: String = getFilterCypher(nodeClassesOpt, filterNodeOpt, "n")
    // 边过滤条件
    val edgeFilterCypher: String = getFilterCypher(edgeClassesOpt, filterEdgeOpt, "e")
    // 是否包含node属性字段信息
    var nodePropertiesCypher: String = ""
    // Properties are returned unless the flag is present and false. forall is true for None, and
    // toBoolean throws IllegalArgumentException for a value other than true or false.
    if (enableNodePropertiesOpt.forall(_.toBoolean)) {
      nodePropertiesCypher = s", n.${AtlasGraphSchema.NODE.PROPS} as ${AtlasGraphSchema.NODE.PROPS}"
    }
    // 是否包含edge属性字段信息
    var edgePropertiesCypher: String = ""
    if (enableEdgePropertiesOpt.forall(_.toBoolean)) {
      edgePropertiesCypher = s", e.${AtlasGraphSchema.EDGE.PROPS} as ${AtlasGraphSchema.EDGE.PROPS}"
    }

    // 查询节点cypher
    val queryNodeNoReturn =
      s"""
         |MATCH (n)
         |WHERE true ${nodeFilterCypher}
         |""".stripMargin
    val queryNodeCypher = queryNodeNoReturn +
      s"""RETURN id(n) as id, n.${AtlasGraphSchema.NODE.ID} as ${AtlasGraphSchema.NODE.ID}, n.${AtlasGraphSchema.NODE.NAME} as ${AtlasGraphSchema.NODE.NAME}, n.${AtlasGraphSchema.NODE.CLASS} as ${AtlasGraphSchema.NODE.CLASS} ${nodePropertiesCypher}"""
    // 查询节点总数cypher
    val queryNodeCountCypher = queryNodeNoReturn + "RETURN count(*) as count"

    // 查询边cypher
    val queryEdgeNoReturn = s"""
         |MATCH (s)-[e]->(d)
         |WHERE true ${edgeFilterCypher}
         |WITH s as n, e, d
         |WHERE true ${nodeFilterCypher}
         |WITH n as s, e, d as n
         |WHERE true ${nodeFilterCypher}
         |WITH s, e, n as d
         |""".stripMargin

    // The edge filter is applied first. Then the source and the destination are each renamed to n
    // in turn, so the node filter, which is written against n, is checked on both ends; only edges
    // whose two endpoints pass are kept. Endpoint labels are joined with ':' by apoc.text.join, so
    // the server needs the APOC procedures installed.
    val queryEdgeCypher = queryEdgeNoReturn +
      s"""
           |RETURN id(s) as src, s.${AtlasGraphSchema.NODE.ID} as ${AtlasGraphSchema.EDGE.NODE_ST}, apoc.text.join(labels(s), ':') as ${AtlasGraphSchema.EDGE.NODE_ST_CLASS},
           |id(d) as dst, d.${AtlasGraphSchema.NODE.ID} as ${AtlasGraphSchema.EDGE.NODE_END}, apoc.text.join(labels(d), ':') as ${AtlasGraphSchema.EDGE.NODE_END_CLASS},
           |e.${AtlasGraphSchema.EDGE.ID} as ${AtlasGraphSchema.EDGE.ID}, e.${AtlasGraphSchema.EDGE.NAME} as ${AtlasGraphSchema.EDGE.NAME}, e.${AtlasGraphSchema.EDGE.CLASS} as ${AtlasGraphSchema.EDGE.CLASS} ${edgePropertiesCypher}
           |""".stripMargin
    // 查询边总数cypher
    val queryEdgeCountCypher = queryEdgeNoReturn + "RETURN count(*) as count"

    // 查询数据量，确定分区数
    val counts = getCount(Array(queryNodeCountCypher, queryEdgeCountCypher))

    // counts(0) and counts(1) follow the order of the queries passed to getCount: first nodes,
    // then edges.
    Array(
      Map("format" -> Neo4jGraphDbStorageInfo.STORAGE_DRIVER_CLASS),
      baseParams ++ Map("query" -> queryNodeCypher,
        "query.count" -> counts(0).toString,
        "partitions" -> getPartition(counts(0), numberOfPartitions).toString),
      baseParams ++ Map("query" -> queryEdgeCypher,
        "query.count" -> counts(1).toString,
        "partitions" -> getPartition(counts(1), numberOfPartitions).toString))
  }

  /**
   * 获取记录数
   *
   * @param countCyphers count查询
   * @return
   */
  def getCount(countCyphers: Array[String]): Array[Long] = {
    Neo4jGraphDbStorageInfo.runQuery(storageParams, countCyphers,
      (result: Result) => {
        // Each count query must return a row; an empty result throws NoExpectException instead of
        // counting as zero.
        if (result.hasNext) {
          result.next().get("count").asLong()
        } else {
          val errorMessage = s"返回值为空!"
          throw NoExpectException(errorMessage)
        }
      })
  }

  /**
   * 获取分区数
   *
   * @param count              记录总数
   * @param numberOfPartitions 单分区记录数
   * @return
   */
  def getPartition(count: Long, numberOfPartitions: Int): Int = {
    // The count is rounded up so that a final partial partition is kept: 2500 records at 1000 per
    // partition gives ceil(2.5) = 3, and 0 records gives 0.
    Math.ceil(count.toDouble / numberOfPartitions).toInt
  }

  /**
   * 读取使用完成以后调用该方法释放相关链接
   */
  override def afterRead(): Unit = {

  }
}
