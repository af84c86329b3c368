/*
 * Parameter handler for the erase process: it accepts a request only when its process name equals
 * EraseProcess.NAME, and always returns an empty parameter map.
 */
package com.garralin.atlas.process.vector.common.overlay.erase

import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

class AtlasProcessEraseParams extends AtlasProcessParams {
  /**
   * 判断是否可以处理该类型
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(EraseProcess.NAME ==)
  }

  override def getParams(params: Map[String, String]): Map[String, String] = {
    Map()
  }
}
