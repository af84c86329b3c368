/*
 * Registers the Spark merge as a list process. A request is accepted only when its process-name
 * parameter is exactly MergeDataProcess.NAME. getInputRule asks for a required input label whose
 * data type is VECTOR. createListProcess casts the data sets and passes them, with their labels in
 * the same order, to VectorSparkMergeDataProcess.
 */
package com.garralin.atlas.process.vector.spark.data

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.list.AtlasListProcess
import com.garralin.atlas.process.spark.factory.SparkListProcessFactory
import com.garralin.atlas.process.vector.common.data.MergeDataProcess

import scala.reflect.ClassTag

/**
 * Creates the Spark merge process; the inputs are looked up as vector data.
 */
class VectorSparkMergeDataProcessFactory extends SparkListProcessFactory {
  override def createListProcess[Q, R, T: ClassTag](dataSets: Array[AtlasDataSet[Q, R, T]],
                                                    dataLabels: Array[Option[Map[String, String]]]): AtlasListProcess[Q, R, T] =
    // Each element is cast separately, and the first one that is not an AtlasVectorDataSet throws
    // ClassCastException before the process exists. Index i of both arrays must describe the same
    // input.
    new VectorSparkMergeDataProcess(dataSets.map(_.asInstanceOf[AtlasVectorDataSet[Q, R, T]]), dataLabels)

  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasProcess.PROCESS_NAME).exists(MergeDataProcess.NAME.equals)

  override def getInputRule: (Int, Option[Map[String, String]]) =
    (InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR)))
}
