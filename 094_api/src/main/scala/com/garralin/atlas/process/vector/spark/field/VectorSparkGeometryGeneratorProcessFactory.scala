/*
 * Lets the process framework pick and build the Spark geometry-generator process. _canProcess
 * accepts only a request whose process name equals GeometryGeneratorProcess.NAME. getInputRule
 * requires a labelled input of table data type. createUnitaryProcess wraps the supplied dataset in
 * a new VectorSparkGeometryGeneratorProcess.
 */
package com.garralin.atlas.process.vector.spark.field

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.unitary.AtlasUnitaryProcess
import com.garralin.atlas.process.spark.factory.SparkUnitaryProcessFactory
import com.garralin.atlas.process.vector.common.field.GeometryGeneratorProcess

import scala.reflect.ClassTag

/**
 * Creates the Spark geometry-generator process; its input is looked up as TABLE data.
 */
class VectorSparkGeometryGeneratorProcessFactory extends SparkUnitaryProcessFactory {
  override def createUnitaryProcess[Q1, R1, T1: ClassTag](atlasDataSet: AtlasDataSet[Q1, R1, T1],
                                                          atlasDataLabel: Option[Map[String, String]])
  : AtlasUnitaryProcess[Q1, R1, T1] =
    // The dataset is cast to the vector dataset class without a check, so a dataset of another
    // class fails here with ClassCastException.
    new VectorSparkGeometryGeneratorProcess(atlasDataSet.asInstanceOf[AtlasVectorDataSet[Q1, R1, T1]], atlasDataLabel)

  override def _canProcess(params: Map[String, String]): Boolean =
    // A request without a process name gives false rather than an error, and the name must match
    // exactly, case included.
    params.get(AtlasProcess.PROCESS_NAME).exists(GeometryGeneratorProcess.NAME.equals)

  override def getInputRule: (Int, Option[Map[String, String]]) =
    (InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.TABLE)))
}
