/*
 * Supplies the Spark intersection overlay process. _canProcess selects it by the
 * IntersectionProcess.NAME process name, getInputRule requires both inputs to be labelled VECTOR,
 * and createBinaryProcess builds a VectorSparkIntersectionProcess from the pair.
 */
package com.garralin.atlas.process.vector.spark.overlay.intersection

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.common.AtlasProcessFactory.InputLabelRule
import com.garralin.atlas.process.common.binary.AtlasBinaryProcess
import com.garralin.atlas.process.spark.factory.SparkBinaryProcessFactory
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess

import scala.reflect.ClassTag

/**
 * Creates the Spark intersection overlay process; both inputs are looked up as VECTOR data.
 */
class VectorSparkIntersectionProcessFactory extends SparkBinaryProcessFactory {
  override def createBinaryProcess[Q1, R1, T1: ClassTag, Q2, R2, T2: ClassTag](leftDataSet: AtlasDataSet[Q1, R1, T1],
                                                                               leftDataLabel: Option[Map[String, String]],
                                                                               rightDataSet: AtlasDataSet[Q2, R2, T2],
                                                                               rightDataLabel: Option[Map[String, String]])
  : AtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2] =
    // The casts test only the runtime class because generics are erased. Passing a non-vector
    // AtlasDataSet throws ClassCastException here rather than later inside the overlay.
    new VectorSparkIntersectionProcess(leftDataSet.asInstanceOf[AtlasVectorDataSet[Q1, R1, T1]], leftDataLabel,
      rightDataSet.asInstanceOf[AtlasVectorDataSet[Q2, R2, T2]], rightDataLabel)

  override def _canProcess(params: Map[String, String]): Boolean =
    // Option.exists makes a missing PROCESS_NAME entry count as no match. The name comparison is
    // exact and case-sensitive.
    params.get(AtlasProcess.PROCESS_NAME).exists(IntersectionProcess.NAME.equals)

  /**
   * REQUIRE is paired with the single label DATA_TYPE -> VECTOR.
   */
  override def getInputRule: (Int, Option[Map[String, String]]) =
    (InputLabelRule.REQUIRE, Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR)))
}
