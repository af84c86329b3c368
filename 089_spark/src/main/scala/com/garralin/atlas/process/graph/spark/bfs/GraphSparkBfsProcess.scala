/*
 * Adapts the generic BFS process to Spark. It takes the input dataset's GraphFrame and runs
 * BFSUtils.process on it with the caller's filters, depth and new edge class. It then wraps the
 * resulting GraphFrame as a new graph dataset under the given result schema. Both the input graph
 * and the result graph are handed to SparkRuntime.persist.
 */
package com.garralin.atlas.process.graph.spark.bfs

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.bfs.BFSProcess
import com.garralin.atlas.process.graph.spark.common.GraphSparkProcess
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

/**
 * spark上的广度优先搜索处理实现
 */
class GraphSparkBfsProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                              dataLabel: Option[Map[String, String]]
                                             ) extends BFSProcess[Q, R, T](atlasGraphDataSet, dataLabel) with GraphSparkProcess with LazyLogging {
  /**
   * 处理逻辑
   */
  override protected def bfs[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, sourceFilter: String,
                                                   targetFilter: String, edgeFilter: String,
                                                   maxPathLength: Int, edgeNewClass: String): AtlasGraphDataSet[RQ, RR, RT] = {
    val graphFrame = atlasGraphDataSet.getAtlasData.asInstanceOf[GraphFrame]
    SparkRuntime.persist(graphFrame)

    // 调用graphFrame的bfs
    val resultGF = BFSUtils.process(graphFrame, sourceFilter, targetFilter, edgeFilter, maxPathLength, edgeNewClass)
    SparkRuntime.persist(resultGF)

    // The first constructor argument is null. The result schema is cast to AtlasGraphSchema, so a
    // caller must pass a graph schema or the cast fails.
    new GraphSparkDataSet(null, resultSchema.asInstanceOf[AtlasGraphSchema], resultGF).asInstanceOf[AtlasGraphDataSet[RQ, RR, RT]]
  }
}
