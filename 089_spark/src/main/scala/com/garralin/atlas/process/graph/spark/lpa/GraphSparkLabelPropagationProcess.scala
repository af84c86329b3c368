/*
 * Carries out label propagation on Spark. It takes the input dataset's GraphFrame, runs at most
 * maxIter rounds through LabelPropagationUtils and wraps the edge-less result in a
 * GraphSparkDataSet typed by the caller's schema. SparkRuntime.persist is called on the input
 * before the run and on the result afterwards.
 */
package com.garralin.atlas.process.graph.spark.lpa

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.dataset.graph.spark.GraphSparkDataSet
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.garralin.atlas.process.graph.common.lpa.LabelPropagationProcess
import com.garralin.atlas.process.graph.spark.common.GraphSparkProcess
import org.graphframes.GraphFrame

import scala.reflect.ClassTag

class GraphSparkLabelPropagationProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                           dataLabel: Option[Map[String, String]])
  extends LabelPropagationProcess[Q, R, T](atlasGraphDataSet, dataLabel)
    with GraphSparkProcess
    with LazyLogging {

  override protected def lpa[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                   labelField: String,
                                                   maxIter: Int): AtlasGraphDataSet[RQ, RR, RT] = {
    // The cast expects a GraphFrame, which the graph data type label demanded by the factory and
    // by GraphSparkProcess stands for.
    val graphFrame = atlasGraphDataSet.getAtlasData.asInstanceOf[GraphFrame]
    SparkRuntime.persist(graphFrame)

    // 生成标签传播结果
    val resultGF = LabelPropagationUtils.process(graphFrame, labelField, maxIter)

    SparkRuntime.persist(resultGF)
    // The returned graph keeps the caller's schema but has no edges, so code reading it must not
    // expect the original edges.
    new GraphSparkDataSet(
      null,
      resultSchema.asInstanceOf[AtlasGraphSchema],
      resultGF
    ).asInstanceOf[AtlasGraphDataSet[RQ, RR, RT]]
  }
}
