/*
 * Carries out the connected-graph step on Spark. It takes the input dataset's GraphFrame, labels
 * components through ConnectedGraphUtils and wraps the edge-less result in a GraphSparkDataSet
 * with the schema the caller passes in. The input graph is handed to SparkRuntime.persist before
 * the computation, and the result graph after it.
 */
package com.garralin.atlas.process.graph.spark.components

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.components.ConnectedGraphProcess
import com.garralin.atlas.process.graph.spark.common.GraphSparkProcess
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

class GraphSparkConnectedGraphProcess[Q, R, T:ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                     dataLabel:Option[Map[String, String]])
  extends ConnectedGraphProcess[Q, R, T](atlasGraphDataSet, dataLabel)
    with GraphSparkProcess
    with LazyLogging {

  override protected def connectedGraph[RQ, RR, RT:ClassTag](resultSchema: AtlasSchema,
                                                        connectedField:String): AtlasGraphDataSet[RQ, RR, RT] = {
    // The cast expects the dataset to hold a GraphFrame, matching the graph data type that the
    // factory's input rule and GraphSparkProcess both ask for.
    val graphFrame = atlasGraphDataSet.getAtlasData.asInstanceOf[GraphFrame]
    SparkRuntime.persist(graphFrame)

    // 生成连通分组
    val resultGF = ConnectedGraphUtils.process(graphFrame, connectedField)

    SparkRuntime.persist(resultGF)
    // The result keeps the schema given by the caller, while its edges are empty, so the schema
    // must accept an edge-less graph.
    new GraphSparkDataSet(null,
      resultSchema.asInstanceOf[AtlasGraphSchema],
      resultGF
    ).asInstanceOf[AtlasGraphDataSet[RQ, RR, RT]]
  }
}
