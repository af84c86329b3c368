/*
 * Selects erase tasks by process name and runs them through the same overlay intersection routine
 * that clip uses, passed EraseProcess.NAME. Its field-selection function returns only the left
 * add-fields. The right dataset therefore shapes the geometry but adds no attributes, so no
 * renaming against the left schema is needed. removeLayer unregisters temporary layers from
 * DataManager.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.erase

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.CollectionUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager}
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.simple.SparkBinaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils
import com.garralin.atlas.process.vector.spark.common.api.simple.{BinaryAddFields, BinaryDataInfo}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class EraseSimpleApiFactory extends SparkBinaryProcessSimpleApiFactory with LazyLogging {
  /**
   * 此接口判断此simpleapi是否可以处理指定的算法任务
   *
   * @param params 算法过程参数
   * @return
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing PROCESS_NAME gives false, and any other value must equal EraseProcess.NAME
    // exactly.
    params.get(AtlasProcess.PROCESS_NAME).exists(EraseProcess.NAME.equals(_))
  }

  override def run(baseDataName: AtlasDataName, baseMatchLabelOpt: Option[Map[String, String]],
                   clipDataName: AtlasDataName, clipMatchLabelOpt: Option[Map[String, String]],
                   params: Map[String, String], resultDataName: AtlasDataName, resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // Ignores the dataset info and the parameters and never reads the right add-fields, so the
    // result carries only left-side attributes.
    val fieldMethod = (binaryAddFields: BinaryAddFields, _: BinaryDataInfo, _: Map[String, String]) => {
      val fieldBuffer = new ArrayBuffer[String]()

      // Both a null and an empty left list give an empty field array.
      if (binaryAddFields.leftAddFields != null && binaryAddFields.leftAddFields.nonEmpty) {
        fieldBuffer.appendAll(binaryAddFields.leftAddFields)
      }
      fieldBuffer.toArray
    }

    // This is the same call as clip with the same final flag, and only the process name and
    // fieldMethod differ.
    OverlaySimpleApiUtils.intersectionRun(baseDataName, baseMatchLabelOpt,
      clipDataName, clipMatchLabelOpt,
      params,
      EraseProcess.NAME,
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
