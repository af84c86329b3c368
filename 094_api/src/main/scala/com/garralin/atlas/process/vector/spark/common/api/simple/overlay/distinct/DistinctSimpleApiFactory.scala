/*
 * Selects tasks whose process name equals DistinctProcess.NAME and hands them to
 * OverlaySimpleApiUtils.distinctRun for the single base dataset.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay.distinct

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.process.common.AtlasProcess
import com.garralin.atlas.process.spark.common.api.simple.SparkUnitaryProcessSimpleApiFactory
import com.garralin.atlas.process.vector.common.overlay.distinct.DistinctProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.OverlaySimpleApiUtils

class DistinctSimpleApiFactory extends SparkUnitaryProcessSimpleApiFactory with LazyLogging {
  /**
   * 此接口判断此simpleapi是否可以处理指定的算法任务
   *
   * @param params 算法过程参数
   * @return
   */
  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing PROCESS_NAME gives false, and a present value must match DistinctProcess.NAME
    // exactly.
    params.get(AtlasProcess.PROCESS_NAME).exists(DistinctProcess.NAME.equals(_))
  }

  override def run(baseDataName: AtlasDataName, baseMatchLabelOpt: Option[Map[String, String]],
                   params: Map[String, String], resultDataName: AtlasDataName,
                   resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    // distinctRun receives the base name and labels, the parameters and the result data name, but
    // not resultMatchLabelOpt.
    OverlaySimpleApiUtils.distinctRun(baseDataName, baseMatchLabelOpt, params, resultDataName)
  }
}
