/*
 * Picks out triangle-count requests and builds the Spark process that serves them. _canProcess
 * compares PROCESS_NAME with TriangleCountProcess.NAME ignoring case, and getInputRule requires a
 * graph data-type label. createUnitaryProcess then wraps the dataset.
 */
package com.garralin.atlas.process.graph.spark.triangleCount

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphDataSet
import com.garralin.atlas.process.common
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.triangleCount.TriangleCountProcess
import com.garralin.atlas.process.spark.factory.SparkUnitaryProcessFactory

import scala.reflect.ClassTag

class GraphSparkTriangleCountProcessFactory extends SparkUnitaryProcessFactory {
  /**
   * Only the runtime class AtlasGraphDataSet is checked here. Any non-graph dataset fails with
   * ClassCastException.
   */
  override def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1, R1, T1], atlasDataLabel: Option[Map[String, String]]): AtlasUnitaryProcess[Q1, R1, T1] = {
    new GraphSparkTriangleCountProcess[Q1, R1, T1](atlasDataSet
      .asInstanceOf[AtlasGraphDataSet[Q1, R1, T1]],
      atlasDataLabel)
  }

  /**
    * 是否是该计算处理接口
    *
    * @param params 该接口的输入参数
    * @return bool
    */
  override def _canProcess(params: Map[String, String]): Boolean = params.get(common.AtlasProcess.PROCESS_NAME).exists(TriangleCountProcess.NAME.equalsIgnoreCase)

  /**
   * The input is required and must carry DATA_TYPE set to GRAPH.
   */
  override def getInputRule: (Int, Option[Map[String, String]]) = (InputLabelRule.REQUIRE, Some(Map(
    DataManager.DATA_TYPE -> DataManager.DataType.GRAPH
  )))
}
