/*
 * Picks out the union-related control parameters from a full parameter map and decides whether a
 * parameter set is meant for the union process. getParams keeps only the auto-suffix and
 * left/right suffix entries. canProcess accepts a map only when its process name matches
 * UnionProcess.NAME.
 */
package com.garralin.atlas.process.vector.common.overlay.union

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils

import scala.collection.mutable

/**
 * 融合参数
 */
class AtlasProcessUnionParams extends AtlasProcessParams {
  /**
   * 获取处理控制参数
   *
   * @param params 完整参数
   * @return 处理控制参数
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    // Keys missing from params are skipped, so the result may be empty. The left and right
    // suffixes go through putIfExistToLower, while the auto-suffix is copied with putIfExist.
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasOverlayUtils.AUTO_SUFFIX, map, AtlasOverlayUtils.AUTO_SUFFIX)
    AtlasParams.putIfExistToLower(params, AtlasOverlayUtils.LEFT_SUFFIX, map, AtlasOverlayUtils.LEFT_SUFFIX)
    AtlasParams.putIfExistToLower(params, AtlasOverlayUtils.RIGHT_SUFFIX, map, AtlasOverlayUtils.RIGHT_SUFFIX)
    map.toMap
  }

  /**
   *  判断当前的参数可不可以处理
   *
   * @param processParams 处理控制参数
   * @return true：可以，false：不可以！
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A missing process-name entry gives false, and the match is a case-sensitive String equality
    // against "union".
    processParams.get(AtlasProcess.PROCESS_NAME).exists(UnionProcess.NAME.equals(_))
  }
}
