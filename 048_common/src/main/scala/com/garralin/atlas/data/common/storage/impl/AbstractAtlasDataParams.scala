/*
 * Reads the append flag from a storage parameter map, with every other parameter left to
 * subclasses.
 */
package com.garralin.atlas.data.common.storage.impl

import com.garralin.atlas.data.common.storage.{AtlasDataParams, AtlasStorageInfo}

abstract class AbstractAtlasDataParams extends AtlasDataParams {
  override def isAppend(params: Map[String, String]): Boolean = {
    // An absent key means false; a present value must be "true" or "false" in any letter case, or
    // toBoolean throws IllegalArgumentException.
    params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
  }
}
