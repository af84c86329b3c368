/*
 * Declares which parameters the identity overlay accepts. It recognises a request by its process
 * name and copies the three overlay suffix options out of the full parameter map into a new
 * immutable map.
 */
package com.garralin.atlas.process.vector.common.overlay.identity

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils

import scala.collection.mutable

class AtlasProcessIdentityParams extends AtlasProcessParams {
  /**
   * 是否支持指定的处理流程
   * 通过：PROCESS_NAME进行判断
   *
   * @param processParams 处理流程参数(包含PROCESS_NAME)
   * @return true：支持此流程，false：不支持此流程
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // Matches only when PROCESS_NAME is present and equals IdentityProcess.NAME; a missing key
    // yields false rather than an error.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(IdentityProcess.NAME == _)
  }

  /**
   * 获取此流程支持的参数
   *
   * @param params 全部参数集合
   * @return 此流程支持的参数
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params, AtlasOverlayUtils.AUTO_SUFFIX, map, AtlasOverlayUtils.AUTO_SUFFIX)
    // Absent keys are skipped, so the result may be empty; left and right suffixes go through
    // putIfExistToLower, unlike the auto suffix.
    AtlasParams.putIfExistToLower(params, AtlasOverlayUtils.LEFT_SUFFIX, map, AtlasOverlayUtils.LEFT_SUFFIX)
    AtlasParams.putIfExistToLower(params, AtlasOverlayUtils.RIGHT_SUFFIX, map, AtlasOverlayUtils.RIGHT_SUFFIX)

    map.toMap
  }
}
