/*
 * Performs an "update" overlay on two vector datasets in two Spark stages. It first gives each
 * input a range statistic, then runs OverlaySimpleApiUtils.intersectionRun with the erase process
 * into a temporary dataset that keeps only the base layer's added fields. That temporary data and
 * the erase layer are then merged into the result. Both stages use one temporary vector label, so
 * the merge reads what the first stage wrote.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.update

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.dataset.vector.spark.utils.SimpleFeatureRDDUtils
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic._
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.SparkProcessApi
import com.garralin.atlas.process.spark.common.api.simple.SparkBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.data.AtlasProcessMergeDataParams
import com.garralin.atlas.process.vector.common.data.MergeDataProcess
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils
import org.apache.spark.rdd.RDD
import org.locationtech.jts.geom.GeometryUtils
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._

class UpdateSimpleApiFactory extends SparkBinaryProcessSimpleApiFactory with LazyLogging {
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing process-name key yields false; only the exact name "update" matches.
    params.get(AtlasProcess.PROCESS_NAME).exists(_ == UpdateSimpleApiFactory.NAME)
  }

  override def run(baseDataName: AtlasDataName,
                   baseMatchLabelOpt: Option[Map[String, String]],
                   eraseDataName: AtlasDataName,
                   eraseMatchLabelOpt: Option[Map[String, String]],
                   params: Map[String, String],
                   resultDataName: AtlasDataName,
                   resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // The identity label drawn from the two match labels tags the temporary data, and
    // addVectorLabel marks it as vector data.
    val tempDataLabel = OverlaySimpleApiUtils.getIdentityLabelIfExist(baseMatchLabelOpt, eraseMatchLabelOpt)
    val vectorTempDataLabel = Some(VectorSparkDataManager.addVectorLabel(tempDataLabel))

    val midDataName = OverlaySimpleApiUtils.getTempDataName
    //step1 求交,获取InputFeatures中与ErasFeatures不相交要素，以及相交余下的部分
    //step1.1 误差处理,获取数据范围wkt
    setDataEnv(baseDataName: AtlasDataName, baseMatchLabelOpt)
    // Both calls must come before intersectionRun so each input already has a range statistic when
    // the overlay reads it.
    setDataEnv(eraseDataName: AtlasDataName, eraseMatchLabelOpt)
    OverlaySimpleApiUtils.intersectionRun(baseDataName: AtlasDataName,
      baseMatchLabelOpt,
      eraseDataName: AtlasDataName,
      eraseMatchLabelOpt,
      params,
      //获取InputFeatures中与ErasFeatures不相交要素，以及相交余下的部分
      EraseProcess.NAME,
      //只返回InputFeatures的字段
      (binaryAddFields, biaryDataInfo, params) => {
        // Keeps the left (base) added fields in order and drops the right ones; a null or empty
        // left list gives an empty array.
        val fieldBuffer = new scala.collection.mutable.ArrayBuffer[String]()
        if (binaryAddFields.leftAddFields != null && binaryAddFields.leftAddFields.nonEmpty) {
          fieldBuffer.appendAll(binaryAddFields.leftAddFields)
        }
        fieldBuffer.toArray
      },
      midDataName,
      vectorTempDataLabel, false
    )

    //step2 将求交结果和Erase图层进行融合，获得最终结果
    val fieldNames = VectorSparkDataManager.getOrCreateVectorOrNormal(baseDataName, baseMatchLabelOpt)._1
      .getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName).mkString(",")
    // Reads midDataName back under the label it was written with, and keeps only the base schema's
    // attribute names, joined with commas.
    SparkProcessApi.listProcess(
      Array(midDataName, eraseDataName),
      Array[Option[Map[String, String]]](vectorTempDataLabel, vectorTempDataLabel),
      MergeDataProcess.NAME,
      Map(AtlasProcessMergeDataParams.SELECT_FIELDS -> fieldNames),
      resultDataName, resultMatchLabelOpt
    )
  }

  /**
   * Computes a range statistic only when it is missing or its envelope is empty; a non-empty
   * statistic is left as it is.
   */
  def setDataEnv(dataName: AtlasDataName, dataLabelOpt: Option[Map[String, String]]): Unit = {
    val (dataSet,_)  = VectorSparkDataManager.getOrCreateVectorOrNormal(dataName, dataLabelOpt)
    val rangeStatEnv = dataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]].getRangeStat
    if(rangeStatEnv.isEmpty || GeometryUtils.isEmptyEnvelope(rangeStatEnv.get)) {
      // Scans the whole feature RDD for its envelope and stores it as a geometry under the
      // schema's geometry field.
      val dataRange = JTSUtils.toGeometry(SimpleFeatureRDDUtils.getEnvelope(dataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]].getAtlasData.asInstanceOf[RDD[SimpleFeature]]))
      val geoField = RichSimpleFeatureType(dataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField
      dataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]].setRangeStat(geoField, dataRange)
    }
  }
}

object UpdateSimpleApiFactory {
  /**
   * The name that _canProcess compares against.
   */
  val NAME = "update"
}
