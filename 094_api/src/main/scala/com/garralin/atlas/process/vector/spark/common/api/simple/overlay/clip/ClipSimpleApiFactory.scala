/*
 * Selects clip tasks by process name and runs them through the shared overlay intersection
 * routine. It supplies a field-selection function that intersectionRun calls with the add-field
 * lists, the two datasets and the parameters. The output fields are the left add-fields followed
 * by the right add-fields, each renamed against the left schema's attribute names. Right fields
 * are dropped when the inputs count as a split. removeLayer separately unregisters temporary
 * layers from DataManager.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.clip

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{CollectionUtils, StringUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.simple.SparkBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils
import com.garralin.atlas.process.vector.spark.common.api.simple.{BinaryAddFields, BinaryDataInfo}

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class ClipSimpleApiFactory extends SparkBinaryProcessSimpleApiFactory with LazyLogging {
  /**
   * 此接口判断此simpleapi是否可以处理指定的算法任务
   *
   * @param params 算法过程参数
   * @return
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing PROCESS_NAME gives false, and any other value must equal ClipProcess.NAME exactly.
    params.get(AtlasProcess.PROCESS_NAME).exists(ClipProcess.NAME.equals(_))
  }

  override def run(baseDataName: AtlasDataName, baseMatchLabelOpt: Option[Map[String, String]],
                   clipDataName: AtlasDataName, clipMatchLabelOpt: Option[Map[String, String]],
                   params: Map[String, String], resultDataName: AtlasDataName,
                   resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // Builds the output field names, left fields first and then right fields, so the left data
    // keeps its own names when names collide.
    val fieldMethod = (binaryAddFields: BinaryAddFields, binaryDataInfo: BinaryDataInfo, processParams: Map[String, String]) => {
      // 左侧数据的字段名，用于给右侧追加字段生成不重复的名称
      val candidateDataFields: mutable.Buffer[String] = binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(e => e.getLocalName)
      val fieldBuffer = new ArrayBuffer[String]()

      // Both a null and an empty left list add nothing.
      if (binaryAddFields.leftAddFields != null && binaryAddFields.leftAddFields.nonEmpty) {
        fieldBuffer.appendAll(binaryAddFields.leftAddFields)
      }
      // Right fields are left out entirely when OverlaySimpleApiUtils.isSplit reports the inputs
      // as a split.
      if (binaryAddFields.rightAddFields != null && binaryAddFields.rightAddFields.nonEmpty && !OverlaySimpleApiUtils.isSplit(binaryDataInfo)) {
        // Each right field goes through getUniqueStringFromSeq with the left attribute names, to
        // avoid a duplicate column name.
        fieldBuffer.appendAll(binaryAddFields.rightAddFields.map(af =>
          StringUtils.getUniqueStringFromSeq(af, candidateDataFields)))
      }
      fieldBuffer.toArray
    }

    // The clip work runs inside intersectionRun under ClipProcess.NAME, which calls fieldMethod to
    // choose the output fields.
    OverlaySimpleApiUtils.intersectionRun(baseDataName, baseMatchLabelOpt,
      clipDataName, clipMatchLabelOpt,
      params,
      ClipProcess.NAME,
      fieldMethod,
      resultDataName, resultMatchLabelOpt, false
    )
  }

  def removeLayer(tempDataTags: mutable.Buffer[AtlasDataTag]): Unit = {
    // Both a null and an empty buffer are skipped, and each tag is unregistered by its data name
    // and label options.
    if (CollectionUtils.nonEmpty(tempDataTags)) {
      tempDataTags.foreach(tDataTag => {
        DataManager.unregister(tDataTag.atlasDataName, tDataTag.labelOptions)
      })
    }
  }
}
