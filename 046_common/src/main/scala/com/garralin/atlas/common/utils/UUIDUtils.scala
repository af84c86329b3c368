package com.garralin.atlas.common.utils

import java.util.UUID

object UUIDUtils {

  /**
   * A random UUID as 32 hex chars without hyphens.
   */
  def getUUID(): String = UUID.randomUUID().toString.replace("-", "")
}
