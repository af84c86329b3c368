package com.garralin.atlas.process.common

object AtlasProcess extends Serializable {
  /**
   * Key under which the process name is passed in the parameter map.
   */
  val PROCESS_NAME = "atlas.process.name"
}
