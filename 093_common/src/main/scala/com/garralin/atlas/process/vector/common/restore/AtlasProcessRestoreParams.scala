/*
 * Builds the restore operator's parameter map and recognises requests addressed to that operator.
 * getParams copies only the sum-fields entry, through AtlasParams.putIfExistToLower, under its own
 * key into a fresh map. canProcess returns true only when the request's process name equals
 * VectorDataSetRestoreProcess.NAME, and false when no name is given.
 */
package com.garralin.atlas.process.vector.common.restore

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
  * 图层重建算子参数
  */
class AtlasProcessRestoreParams extends AtlasProcessParams {
  /**
    * 合并处理参数
    *
    * @param params 输入参数
    * @return 算子参数
    */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExistToLower(params, AtlasProcessRestoreParams.SUM_FIELDS,
      map, AtlasProcessRestoreParams.SUM_FIELDS)
    map.toMap
  }

  /**
    * 判断是否能进行算子任务处理
    *
    * @param processParams 输入算子配置
    * @return true - 可以处理/ false - 不能处理
    */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(VectorDataSetRestoreProcess.NAME == _)
  }
}

object AtlasProcessRestoreParams {
  val SUM_FIELDS = "atlas.process.restore.sum.fields"

  val TOLERANCE = "atlas.data.vector.restore.tolerance"
  /**
   * This is evaluated once, when the companion object is first accessed, from the system property
   * keyed by TOLERANCE.
   */
  val TOLERANCE_VALUE = new AtlasSystemProperties.SystemProperty(TOLERANCE).toDouble
}
