/*
 * Lets the framework pick and build the Spark SQL process. It needs no labelled input, since the
 * SQL names its own tables.
 */
package com.garralin.atlas.process.vector.spark.sql

import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.nil.AtlasNilProcess
import com.garralin.atlas.process.spark.factory.SparkNilProcessFactory
import com.garralin.atlas.process.vector.common.sql.RunSqlProcess

/**
 * Creates the Spark SQL process, which reads the registered layers through their views.
 */
class VectorSparkRunSqlProcessFactory extends SparkNilProcessFactory {
  /**
   * Each call returns a new process, so no state carries over between runs.
   */
  override def createNilProcess(): AtlasNilProcess = new VectorSparkRunSqlProcess()

  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasProcess.PROCESS_NAME).exists(RunSqlProcess.NAME.equals)

  /**
   * NONE with no label map: no input data set is bound to this process.
   */
  override def getInputRule: (Int, Option[Map[String, String]]) = (InputLabelRule.NONE, None)
}
