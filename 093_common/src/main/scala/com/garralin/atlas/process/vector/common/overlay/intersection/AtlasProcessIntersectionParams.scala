/*
 * Filters raw request parameters for the intersection overlay down to the auto-suffix, left
 * suffix, right suffix and tolerance keys, and accepts a request only when its process name equals
 * the intersection process name.
 */
package com.garralin.atlas.process.vector.common.overlay.intersection

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils

import scala.collection.mutable

/**
 * 相交叠加分析参数解析
 */
class AtlasProcessIntersectionParams extends AtlasProcessParams {
  /**
   * 将参数解析为map
   *
   * @param params 请求参数
   * @return
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    // The result holds only the four keys copied below, each under its own name, so any other
    // request key is dropped.
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(
      params,
      AtlasOverlayUtils.AUTO_SUFFIX,
      map,
      AtlasOverlayUtils.AUTO_SUFFIX)
    // Unlike the auto-suffix and tolerance keys, the side suffixes go through the lowercasing
    // variant.
    AtlasParams.putIfExistToLower(
      params,
      AtlasOverlayUtils.LEFT_SUFFIX,
      map,
      AtlasOverlayUtils.LEFT_SUFFIX)
    AtlasParams.putIfExistToLower(
      params,
      AtlasOverlayUtils.RIGHT_SUFFIX,
      map,
      AtlasOverlayUtils.RIGHT_SUFFIX)

    AtlasParams.putIfExist(
      params,
      AtlasOverlayUtils.HAS_TOLERANCE,
      map,
      AtlasOverlayUtils.HAS_TOLERANCE)
    map.toMap
  }

  /**
   * 参数是否可以解析
   *
   * @param processParams 原始请求参数
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A request with no process name is rejected rather than raising an error.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(IntersectionProcess.NAME == _)
  }
}
