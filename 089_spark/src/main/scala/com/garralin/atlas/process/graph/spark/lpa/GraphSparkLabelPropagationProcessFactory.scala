/*
 * Exposes label propagation to the Spark factory mechanism. It selects itself by process name,
 * requires an input labelled as graph data, and wraps that input in a
 * GraphSparkLabelPropagationProcess.
 */
package com.garralin.atlas.process.graph.spark.lpa

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphDataSet
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcess
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.graph.common.lpa.LabelPropagationProcess
import com.garralin.atlas.process.spark.factory.SparkUnitaryProcessFactory

import scala.reflect.ClassTag

class GraphSparkLabelPropagationProcessFactory extends SparkUnitaryProcessFactory {
  override def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1, R1, T1],
                                                          atlasDataLabel: Option[Map[String, String]])
  : AtlasUnitaryProcess[Q1, R1, T1] = {
    // The input is cast to a graph dataset, so a dataset of another class fails at this point with
    // a cast error.
    new GraphSparkLabelPropagationProcess(atlasDataSet.asInstanceOf[AtlasGraphDataSet[Q1, R1, T1]], atlasDataLabel)
  }

  override def _canProcess(params: Map[String, String]): Boolean = {
    // Without a PROCESS_NAME the result is false; otherwise it compares against
    // LabelPropagationProcess.NAME, ignoring case.
    params.get(AtlasProcess.PROCESS_NAME).exists(LabelPropagationProcess.NAME.equalsIgnoreCase)
  }

  /**
   * Requires the DATA_TYPE label to be the graph type, which is the same value checked again in
   * GraphSparkProcess.runProcess.
   */
  override def getInputRule: (Int, Option[Map[String, String]]) = {
    (InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH)))
  }
}
