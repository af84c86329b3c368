/*
 * Factory that builds VectorSparkBufferProcess when the process name equals BufferProcess.NAME,
 * and requires input labelled as vector data.
 */
package com.garralin.atlas.process.vector.spark.buffer

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcess
import com.garralin.atlas.process.spark.factory.SparkUnitaryProcessFactory
import com.garralin.atlas.process.vector.common.buffer.BufferProcess

import scala.reflect.ClassTag

/**
 * Creates the Spark feature-buffer process; its input is looked up as VECTOR data.
 */
class VectorSparkBufferProcessFactory extends SparkUnitaryProcessFactory {
  /**
   * Unchecked cast of the input to a vector data set.
   */
  override def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1, R1, T1],
                                                          atlasDataLabel: Option[Map[String, String]])
  : AtlasUnitaryProcess[Q1, R1, T1] =
    new VectorSparkBufferProcess(atlasDataSet.asInstanceOf[AtlasVectorDataSet[Q1, R1, T1]], atlasDataLabel)

  /**
   * False when no process name is given.
   */
  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasProcess.PROCESS_NAME).exists(BufferProcess.NAME.equals)

  /**
   * Input must carry DATA_TYPE = VECTOR.
   */
  override def getInputRule: (Int, Option[Map[String, String]]) =
    (InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR)))
}
