/*
 * Registers the identity overlay as a Spark binary process. It accepts requests whose process name
 * matches IdentityProcess.NAME and runs them through OverlaySimpleApiUtils.intersectionRun. Before
 * handing off, it turns on automatic suffixing when the caller gave neither a left nor a right
 * suffix. It also passes a callback that maps the requested added fields to their names in the
 * combined output schema.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.identity

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.simple.SparkBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils.RichIntersectionProcessParams
import com.garralin.atlas.process.vector.common.overlay.identity.IdentityProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils
import com.garralin.atlas.process.vector.spark.common.api.simple.{BinaryAddFields, BinaryDataInfo}

import scala.collection.mutable.ArrayBuffer

class IdentitySimpleApiFactory extends SparkBinaryProcessSimpleApiFactory with LazyLogging {

  /**
   * A missing process-name key yields false, so only an exact match on IdentityProcess.NAME is
   * accepted.
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    //检查传入的参数，判断该进程是否支持
    params.get(AtlasProcess.PROCESS_NAME).exists(IdentityProcess.NAME == _)
  }

  /**
   *
   * @param baseDataName        base数据集
   * @param clipDataName        clip数据集
   * @param rawParams           原始参数
   * @param resultDataName      结果数据集
   */
  override def run(baseDataName: AtlasDataName,
                   baseMatchLabelOpt: Option[Map[String, String]],
                   clipDataName: AtlasDataName,
                   clipMatchLabelOpt: Option[Map[String, String]],
                   rawParams: Map[String, String],
                   resultDataName: AtlasDataName,
                   resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    val leftSuffix = rawParams.getLeftSuffix
    val rightSuffix = rawParams.getRightSuffix

    var params = rawParams
    // With no suffix from either side, AUTO_SUFFIX is set to "true" in a new map bound to params.
    // rawParams itself is left unchanged, and any AUTO_SUFFIX value already present is replaced.
    if(leftSuffix.isEmpty && rightSuffix.isEmpty){
      params ++= Map(AtlasOverlayUtils.AUTO_SUFFIX -> "true")
    }

    // intersectionRun calls this with the params it forwards. It returns left field names first,
    // then right ones, and skips a side whose list is null or empty.
    val fieldMethod = (binaryAddFields: BinaryAddFields, binaryDataInfo: BinaryDataInfo, fieldParams:Map[String, String]) => {
      val (binaryFieldIndex, sft) = AtlasOverlayUtils.getBinaryFieldWithSuffix(binaryDataInfo.leftDataSet, binaryDataInfo.rightDataSet, fieldParams)
      val fieldBuffer = new ArrayBuffer[String]()
      if(binaryAddFields.leftAddFields!= null && binaryAddFields.leftAddFields.nonEmpty){
        val avs = binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        // Each field is found in its own side's schema, moved by lFieldIndex to its slot in the
        // combined type sft, and named from that descriptor. For example, if a field sits at index
        // 2 and lFieldIndex(2) is 5, the name of descriptor 5 is returned.
        fieldBuffer.appendAll(binaryAddFields.leftAddFields.map(addField => sft.getDescriptor(binaryFieldIndex.lFieldIndex(avs.indexOf(addField))).getLocalName))
      }
      if(binaryAddFields.rightAddFields!= null && binaryAddFields.rightAddFields.nonEmpty){
        val avs = binaryDataInfo.rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        fieldBuffer.appendAll(binaryAddFields.rightAddFields.map(addField => sft.getDescriptor(binaryFieldIndex.rFieldIndex(avs.indexOf(addField))).getLocalName))
      }
      fieldBuffer.toArray
    }

    OverlaySimpleApiUtils.intersectionRun(baseDataName, baseMatchLabelOpt,
      clipDataName, clipMatchLabelOpt, params,
      IdentityProcess.NAME, fieldMethod, resultDataName, resultMatchLabelOpt, true)
  }
}
