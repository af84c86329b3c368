/*
 * Tags each vertex of a graph with its connected component and returns a new graph of those
 * vertices with no edges. The component value is written into the vertex property JSON under the
 * caller's field name.
 */
package com.garralin.atlas.process.graph.spark.components

import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.framework.spark.common.utils.DataFrameUtils
import org.apache.spark.sql.Row
import org.graphframes.GraphFrame

object ConnectedGraphUtils {
  val ALGORITHM = "graphx"

  val COMPONENT = "component"

  def process(gf: GraphFrame, connectedField: String): GraphFrame = {
    // GraphFrames adds a component column to the vertex frame; the graphx implementation is
    // selected explicitly.
    val df = gf.connectedComponents.setAlgorithm(ALGORITHM).run()

    // 转换节点属性--标注连通分组
    val vertices = DataFrameUtils.jsonUpdate(df, AtlasGraphSchema.NODE.PROPS, (COMPONENT, connectedField))

    // 构建空的边
    val edgeDF = gf.edges.sparkSession.createDataFrame(
      gf.edges.sparkSession.sparkContext.parallelize(Seq.empty[Row]),
      gf.edges.schema
    )

    //构建生成图
    GraphFrame(vertices, edgeDF)
  }
}
