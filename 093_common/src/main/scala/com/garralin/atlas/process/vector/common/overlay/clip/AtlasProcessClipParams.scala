/*
 * Parameter handler for the clip process: it claims requests whose process name is clip and passes
 * on no extra parameters.
 */
package com.garralin.atlas.process.vector.common.overlay.clip

import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

class AtlasProcessClipParams extends AtlasProcessParams {
  override def canProcess(processParams: Map[String, String]): Boolean =
    processParams.get(AtlasProcess.PROCESS_NAME).exists(ClipProcess.NAME ==)

  override def getParams(params: Map[String, String]): Map[String, String] = {
    // Always returns an empty map, whatever the input.
    params.empty
  }
}
