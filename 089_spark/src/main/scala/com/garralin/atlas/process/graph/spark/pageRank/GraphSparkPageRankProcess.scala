/*
 * Runs GraphFrames PageRank over the graph held by a graph dataset and returns the ranked graph as
 * a new GraphSparkDataSet. The inherited PageRankProcess passes in the result schema, the rank and
 * weight field names and the iteration limit. The computation and the rewriting of the props
 * columns are handed to PageRankUtils.process.
 */
package com.garralin.atlas.process.graph.spark.pageRank

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.pageRank.PageRankProcess
import com.garralin.atlas.process.graph.spark.common.GraphSparkProcess
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

class GraphSparkPageRankProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                   dataLabel: Option[Map[String, String]])
  extends PageRankProcess[Q, R, T](atlasGraphDataSet, dataLabel)
    with GraphSparkProcess with LazyLogging{

  override protected def pageRank[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                        rankField: String,
                                                        weightField: String,
                                                        maxIter: Int): AtlasGraphDataSet[RQ, RR, RT] = {
    //pagerank
    val graphFrame = atlasGraphDataSet.getAtlasData.asInstanceOf[GraphFrame]
    // The cast above requires getAtlasData to return a GraphFrame. Both the input graph and the
    // ranked result go through SparkRuntime.persist, one before the iterative run and one after
    // it.
    SparkRuntime.persist(graphFrame)
    val resultGF = PageRankUtils.process(graphFrame, rankField, weightField, maxIter)
    SparkRuntime.persist(resultGF)

    // resultSchema must really be an AtlasGraphSchema or this cast throws. The final cast to the
    // caller's type parameters is unchecked because of erasure.
    new GraphSparkDataSet(null, resultSchema.asInstanceOf[AtlasGraphSchema], resultGF).asInstanceOf[AtlasGraphDataSet[RQ, RR, RT]]
  }
}
