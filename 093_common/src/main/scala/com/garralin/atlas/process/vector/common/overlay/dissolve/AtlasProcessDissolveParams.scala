/*
 * Parameter handler for the dissolve process. It claims requests whose process name matches
 * DissolveProcess.NAME, keeps only the group, sum and distinct field keys, and offers readers that
 * turn each comma-separated value into trimmed field names.
 */
package com.garralin.atlas.process.vector.common.overlay.dissolve

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessDissolveParams extends AtlasProcessParams {
  import AtlasProcessDissolveParams._
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]

    // Each key is copied into the same key name of the new map through
    // AtlasParams.putIfExistToLower. Keys other than these three are never added to the result.
    AtlasParams.putIfExistToLower(params, GROUP_FIELDS, map,GROUP_FIELDS)
    AtlasParams.putIfExistToLower(params, SUM_FIELDS, map,SUM_FIELDS)
    AtlasParams.putIfExistToLower(params, DISTINCT_FIELDS, map,DISTINCT_FIELDS)

    map.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean =
    // A missing process name key gives false rather than an error.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(DissolveProcess.NAME ==)
}

object AtlasProcessDissolveParams {
  //融合分析
  val GROUP_FIELDS = "atlas.process.dissolve.group.fields"
  val SUM_FIELDS = "atlas.process.dissolve.sum.fields"
  val DISTINCT_FIELDS = "atlas.process.dissolve.distinct.fields"

  implicit class RichDissolveParams(params: Map[String, String]) {
    /**
     * 获取融合分组字段名称集
     *
     * @return 融合分组字段名称集
     */
    def getGroupFields: Option[Array[String]] = {
      // Splits on commas and trims each part, so "a, b ,c" gives Array("a", "b", "c"). A missing
      // key gives None, and the sum and distinct readers below behave the same way.
      params.get(GROUP_FIELDS).map(_.split(",").map(_.trim))
    }

    /**
     * 获取融合求和字段名称集
     *
     * @return 融合求和字段名称集
     */
    def getSumFields: Option[Array[String]] = {
      params.get(SUM_FIELDS).map(_.split(",").map(_.trim))
    }

    /**
     * 获取融合唯一性字段名称集
     *
     * @return 融合唯一性字段名称集
     */
    def getDistinctFields: Option[Array[String]] = {
      params.get(DISTINCT_FIELDS).map(_.split(",").map(_.trim))
    }
  }
}
