/*
 * Builds the parameter map for the grid split process. It copies the split mode, code param, code
 * field and recompute fields from the raw input map into a new map. The code field and recompute
 * fields go through putIfExistToLower, and the other two go through putIfExist. canProcess lets a
 * caller check first whether a raw map names this process.
 */
package com.garralin.atlas.process.vector.common.partition

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.common.params.AtlasParams.putIfExist
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess._

import scala.collection.mutable

/**
 * 矢量数据网格分割 参数获取类
 */
class AtlasProcessGridSplitParams extends AtlasProcessParams {

  override def getParams(params: Map[String, String]): Map[String, String] = {
    val result = new mutable.HashMap[String, String]()

    //网格分割模式
    putIfExist(params, ATLAS_GRID_SPLIT_MODE, result, ATLAS_GRID_SPLIT_MODE)

    //编码param
    putIfExist(params, ATLAS_CODE_PARAM, result, ATLAS_CODE_PARAM)

    //编码field
    AtlasParams.putIfExistToLower(params, ATLAS_CODE_FIELD, result, ATLAS_CODE_FIELD)

    //重新计算范围的字段
    AtlasParams.putIfExistToLower(params, ATLAS_RECOMPUTE_FIELDS, result, ATLAS_RECOMPUTE_FIELDS)

    result.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    // Option.exists gives false when PROCESS_NAME is absent, and otherwise the name must equal
    // NAME exactly, case included.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(NAME.equals(_))
  }
}
