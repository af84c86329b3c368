/*
 * Provides the Spark BFS process to the framework. It matches only a parameter map whose process
 * name equals BFSProcess.NAME, ignoring case, and never infers BFS from other parameters. It
 * declares a graph-typed input dataset as required and builds a GraphSparkBfsProcess around that
 * dataset.
 */
package com.garralin.atlas.process.graph.spark.bfs

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.AtlasGraphDataSet
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcess
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessFactory}
import com.garralin.atlas.process.graph.common.bfs.BFSProcess
import com.garralin.atlas.process.spark.factory.SparkUnitaryProcessFactory

import scala.reflect.ClassTag

/**
 * Holds no state, so each createUnitaryProcess call builds a new, independent process.
 */
class GraphSparkBfsProcessFactory extends SparkUnitaryProcessFactory {

  /**
   * 创建处理类
   */
  override def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1, R1, T1],
                                                          atlasDataLabel: Option[Map[String, String]]
                                                         ): AtlasUnitaryProcess[Q1, R1, T1] = {
    // The cast to AtlasGraphDataSet is unchecked. It relies on the input being graph data, which
    // getInputRule below declares as required.
    new GraphSparkBfsProcess[Q1, R1, T1](atlasDataSet.asInstanceOf[AtlasGraphDataSet[Q1, R1, T1]], atlasDataLabel)
  }

  /**
   * 判断是否可以处理
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // 如果显式指定了处理类型为BFS, 则匹配该处理器（必须显式指定，不进行智能匹配）
    params.contains(AtlasProcess.PROCESS_NAME) &&
      BFSProcess.NAME.equalsIgnoreCase(params(AtlasProcess.PROCESS_NAME))
  }

  /**
   * 获取输入数据集标记
   *
   * @return 数据集标记 可用于校验数据集类型是否符合该算子输入要求
   *         第一个参数为约束类型
   */
  override def getInputRule: (Int, Option[Map[String, String]]) =
    (AtlasProcessFactory.InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.GRAPH)))
}
