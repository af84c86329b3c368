/*
 * Runs GraphFrames PageRank for a set number of iterations. It then passes the new vertex and edge
 * columns through DataFrameUtils.jsonUpdate into the props columns, pairing each one with the
 * caller's field name.
 */
package com.garralin.atlas.process.graph.spark.pageRank

import com.garralin.atlas.dataset.graph.common.AtlasGraphSchema
import com.garralin.atlas.framework.spark.common.utils.DataFrameUtils
import org.graphframes.GraphFrame

object PageRankUtils {
  /**
   * These are the columns GraphFrames PageRank adds: pagerank on the vertices and weight on the
   * edges.
   */
  val PAGE_RANK = "pagerank"
  val WEIGHT = "weight"

  /**
   * maxIter fixes the round count and sets no convergence tolerance, so maxIter 10 runs exactly
   * ten rounds.
   */
  def process(gf: GraphFrame, rankField: String, weightField: String, maxIter: Int): GraphFrame = {
    val rgf = gf.pageRank.maxIter(maxIter).run()

    //将pagerank更新进点的pros字段
    val vertices = DataFrameUtils.jsonUpdate(rgf.vertices, AtlasGraphSchema.NODE.PROPS, PAGE_RANK -> rankField)
    //将weight更新进边的props字段
    val edgeDF = DataFrameUtils.jsonUpdate(rgf.edges, AtlasGraphSchema.EDGE.PROPS, WEIGHT -> weightField)

    GraphFrame(vertices, edgeDF)
  }

}
