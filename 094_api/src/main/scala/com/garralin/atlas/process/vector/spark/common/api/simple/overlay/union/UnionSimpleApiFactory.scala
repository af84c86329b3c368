/*
 * Runs the union overlay through the simple Spark API, and accepts a request only when its process
 * name equals the union process name. It turns on automatic field suffixes when no side suffix is
 * given. It then passes everything to the shared overlay runner, along with a callback that turns
 * each side's requested extra fields into their output names in the merged feature type.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.union

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.simple.SparkBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils._
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.{BinaryAddFields, BinaryDataInfo}
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.mutable

class UnionSimpleApiFactory extends SparkBinaryProcessSimpleApiFactory with LazyLogging{

  override def _canProcess(params: Map[String, String]): Boolean =
    params.get(AtlasProcess.PROCESS_NAME).exists(UnionProcess.NAME.equals(_))

  override def run(baseDataName: AtlasDataName, baseMatchLabelOpt: Option[Map[String, String]],
           unionDataName: AtlasDataName, unionMatchLabelOpt: Option[Map[String, String]],
           rawParams: Map[String, String],
           resultDataName: AtlasDataName, resultMatchLabelOpt: Option[Map[String, String]]): Unit = {

    val leftSuffix = rawParams.getLeftSuffix
    val rightSuffix = rawParams.getRightSuffix//左右字段后缀
    // AUTO_SUFFIX is set to "true" only when both suffixes are empty; if either is given, the raw
    // parameters pass through unchanged.
    val params = if(leftSuffix.isEmpty && rightSuffix.isEmpty){
      rawParams ++ Map(AUTO_SUFFIX -> "true")
    }else{
      rawParams
    }

    val fieldMethod = (binaryAddFields:BinaryAddFields, binaryDataInfo:BinaryDataInfo, fieldParams:Map[String, String]) =>{
      // The returned index maps translate a field's position in the left or right schema into its
      // position in the merged type sft.
      val (binaryFieldIndex, sft) = getBinaryFieldWithSuffix(binaryDataInfo.leftDataSet,binaryDataInfo.rightDataSet, fieldParams)
      val fieldBuffer = new mutable.ArrayBuffer[String]()
      //左侧附加字段
      if (binaryAddFields.leftAddFields != null && binaryAddFields.leftAddFields.nonEmpty) {
        val avs = binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        // Each field is looked up by its index in the left schema and mapped through lFieldIndex
        // to the merged descriptor, so the returned name includes any suffix.
        fieldBuffer ++= binaryAddFields.leftAddFields.map(
          addField => sft.getDescriptor(binaryFieldIndex.lFieldIndex(avs.indexOf(addField))).getLocalName)
      }
      //右侧附加字段
      if (binaryAddFields.rightAddFields != null && binaryAddFields.rightAddFields.nonEmpty) {
        val avs = binaryDataInfo.rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        fieldBuffer ++= binaryAddFields.rightAddFields.map(
          addField => sft.getDescriptor(binaryFieldIndex.rFieldIndex(avs.indexOf(addField))).getLocalName)
      }
      fieldBuffer.toArray
    }

    // Union reuses the intersection runner, with UnionProcess.NAME selecting the process and this
    // callback naming the added fields.
    OverlaySimpleApiUtils.intersectionRun(baseDataName, baseMatchLabelOpt, unionDataName, unionMatchLabelOpt, params, UnionProcess.NAME, fieldMethod,
      resultDataName, resultMatchLabelOpt, true)
  }
}
