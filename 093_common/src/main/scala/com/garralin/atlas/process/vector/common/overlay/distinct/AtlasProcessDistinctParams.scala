/*
 * Parameter handler for the distinct process: it accepts a request only when its process name
 * equals DistinctProcess.NAME, and passes no parameters on.
 */
package com.garralin.atlas.process.vector.common.overlay.distinct

import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

class AtlasProcessDistinctParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new scala.collection.mutable.HashMap[String, String]()

    // Nothing is ever put into the map, so the result is empty whatever params holds.
    map.toMap
  }

  /**
   * 判断是否可以处理该类型
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(DistinctProcess.NAME ==)
  }
}
