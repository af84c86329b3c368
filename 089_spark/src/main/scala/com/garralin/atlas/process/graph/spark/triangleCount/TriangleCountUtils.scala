/*
 * Counts the triangles at each vertex with GraphFrames and stores the count in the vertex props
 * through DataFrameUtils.jsonUpdate. It returns a graph with no edges.
 */
package com.garralin.atlas.process.graph.spark.triangleCount

import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.framework.spark.common.utils.DataFrameUtils
import org.apache.spark.sql.Row
import org.graphframes.GraphFrame

object TriangleCountUtils {
  /**
   * This is the column GraphFrames triangleCount adds to each vertex.
   */
  val COUNT = "count"

  def process(gf: GraphFrame, countField: String): GraphFrame = {
    val df = gf.triangleCount.run()

    //将count更新进点的pros字段
    val vertices = DataFrameUtils.jsonUpdate(df, AtlasGraphSchema.NODE.PROPS,  COUNT -> countField)

    //边暂时为空
    val edgeDF = gf.edges.sparkSession.createDataFrame(gf.edges.sparkSession.sparkContext.parallelize(Seq.empty[Row]), gf.edges.schema)
    // The empty edge frame keeps the input edge schema, so the src and dst columns that GraphFrame
    // construction needs are still there.
    GraphFrame(vertices, edgeDF)
  }

}
