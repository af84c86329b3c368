/*
 * Passes each of the three index-process option keys to AtlasParams.putIfExist, using the same key
 * for source and target, and returns the result as an immutable map. It accepts a request only
 * when its process name equals the index process name.
 */
package com.garralin.atlas.process.vector.common.index

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessIndexParams extends AtlasProcessParams {
  import com.garralin.atlas.process.vector.common.index.VectorDataSetIndexProcess._

  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExist(params,IS_CREATE_INDEX,map,IS_CREATE_INDEX)
    AtlasParams.putIfExist(params,INDEX_TYPE,map,INDEX_TYPE)
    AtlasParams.putIfExist(params,IS_CACHE_INDEX,map,IS_CACHE_INDEX)

    map.toMap
  }

  /**
   * A request with no process name yields false rather than an error.
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    val isProcess = processParams.get(AtlasProcess.PROCESS_NAME).exists(_ == NAME)

    isProcess
  }
}
