/*
 * Runs GraphFrames triangle counting on a graph dataset and wraps the output as a new
 * GraphSparkDataSet. The inherited TriangleCountProcess supplies the result schema and the count
 * field name. The counting and the props rewriting are done by TriangleCountUtils.process.
 */
package com.garralin.atlas.process.graph.spark.triangleCount

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.triangleCount.TriangleCountProcess
import com.garralin.atlas.process.graph.spark.common.GraphSparkProcess
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

class GraphSparkTriangleCountProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                        dataLabel: Option[Map[String, String]])
  extends TriangleCountProcess[Q, R, T](atlasGraphDataSet, dataLabel)
    with GraphSparkProcess with LazyLogging{

  override protected def triangleCount[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                     countField: String): AtlasGraphDataSet[RQ, RR, RT] = {
    //triangle count
    val graphFrame = atlasGraphDataSet.getAtlasData.asInstanceOf[GraphFrame]
    // getAtlasData must hold a GraphFrame or the cast above throws. The input is persisted before
    // counting and the result after it.
    SparkRuntime.persist(graphFrame)
    val resultGF = TriangleCountUtils.process(graphFrame, countField)
    SparkRuntime.persist(resultGF)

    // A schema that is not an AtlasGraphSchema throws on this cast. The returned type parameters
    // are cast without any check.
    new GraphSparkDataSet(null, resultSchema.asInstanceOf[AtlasGraphSchema], resultGF).asInstanceOf[AtlasGraphDataSet[RQ, RR, RT]]
  }
}
