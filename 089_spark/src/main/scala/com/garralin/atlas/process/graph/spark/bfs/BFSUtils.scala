/*
 * Runs a GraphFrames breadth-first search and rebuilds its path rows into a graph of distinct
 * vertices and edges, splitting the result columns by their position.
 */
package com.garralin.atlas.process.graph.spark.bfs

import com.garralin.atlas.common.utils.CollectionUtils
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.{col, lit}
import org.graphframes.GraphFrame

object BFSUtils {

  def process(gf: GraphFrame, sourceFilter: String, targetFilter: String,
              edgeFilter: String, maxPathLength: Int, edgeNewClass: String): GraphFrame = {
    // The builder is changed in place. A blank filter or a non-positive depth keeps the library
    // default.
    val bfs = gf.bfs

    // 过滤
    if (StringUtils.isNotBlank(sourceFilter))
      bfs.fromExpr(sourceFilter)

    if (StringUtils.isNotBlank(targetFilter))
      bfs.toExpr(targetFilter)

    if (StringUtils.isNotBlank(edgeFilter))
      bfs.edgeFilter(edgeFilter)

    // 最大搜索深度
    if (maxPathLength > 0)
      bfs.maxPathLength(maxPathLength)

    // 最终结果
    val resultDataFrame = bfs.run()
    val resultSchema = resultDataFrame.schema

    // If diff leaves no column outside the vertex schema, the rows are bare vertices with no path,
    // so edges get an empty frame that has the input edge schema.
    if (CollectionUtils.diff(resultSchema.fieldNames, gf.vertices.schema.fieldNames).isEmpty) {
      // 说明没有边
      val edgeDF = gf.edges.sparkSession.createDataFrame(
        gf.edges.sparkSession.sparkContext.parallelize(Seq.empty[Row]),
        gf.edges.schema)

      GraphFrame(resultDataFrame, edgeDF)
    } else {
      // 构建图
      val resultFieldNames = resultSchema.fieldNames

      // 边数量
      val edgeCount: Int = (resultFieldNames.length - 1) / 2

      // Columns alternate vertex and edge. A 2-edge path gives from, e0, v1, e1, to, so edgeCount
      // is (5-1)/2 = 2, vertices sit at 0, 2, 4 and edges at 1, 3. A union keeps the first frame's
      // column name, hence head.* here and field 1.* for edges.
      val vertices = (0 to edgeCount)
        .map(i => {
          resultDataFrame.select(resultFieldNames(i * 2))
        })
        .reduce(_.union(_))
        .distinct()
        .select(resultFieldNames.head + ".*")

      var edges = (0 to edgeCount - 1)
        .map(i => {
          resultDataFrame.select(resultFieldNames(i * 2 + 1))
        })
        .reduce(_.union(_))
        .distinct().select(resultFieldNames(1) + ".*")

      // 修改edge class名称
      if (StringUtils.isNotBlank(edgeNewClass))
        edges = edges.drop(col("edge_class"))
          .withColumn("edge_class", lit(edgeNewClass))

      GraphFrame(vertices, edges)
    }
  }
}
