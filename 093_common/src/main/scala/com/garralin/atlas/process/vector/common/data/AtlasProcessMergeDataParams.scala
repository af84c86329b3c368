/*
 * Collects the merge-data settings from a raw parameter map and offers Option-typed accessors over
 * the result. getParams hands the select-fields and unity-geometry keys to
 * AtlasParams.putIfExistToLower and the unity-proj key to AtlasParams.putIfExist, each under its
 * own name, then returns an immutable copy. canProcess matches the process name against
 * MergeDataProcess.NAME.
 */
package com.garralin.atlas.process.vector.common.data

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 合并数据处理入参
 */
class AtlasProcessMergeDataParams extends AtlasProcessParams {
  /**
   * 解析参数
   *
   * @param params 输入参数
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExistToLower(params, AtlasProcessMergeDataParams.SELECT_FIELDS, map,
      AtlasProcessMergeDataParams.SELECT_FIELDS)

    AtlasParams.putIfExistToLower(params, AtlasProcessMergeDataParams.UNITY_GEOMETRY_FIELD, map,
      AtlasProcessMergeDataParams.UNITY_GEOMETRY_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessMergeDataParams.UNITY_PROJ, map,
      AtlasProcessMergeDataParams.UNITY_PROJ)

    map.toMap
  }

  /**
   * 检验是否可以处理
   *
   * @param processParams 参数
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A missing process-name key yields false rather than throwing.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(x => MergeDataProcess.NAME == x)
  }
}

object AtlasProcessMergeDataParams {
  val SELECT_FIELDS = "atlas.process.merge.select.fields"
  val UNITY_GEOMETRY_FIELD = "atlas.process.merge.unity.geometry.field"
  val UNITY_PROJ = "atlas.process.merge.unity.proj"

  implicit class RichMergeDataParams(params: Map[String, String]) {
    /**
     * Splits on commas without trimming, so "a,b" gives Array("a", "b"); an absent key gives None.
     */
    def getSelectFields: Option[Array[String]] = params.get(SELECT_FIELDS)
      .map(_.split(","))

    /**
     * Neither this nor getUnityProj has a default, so callers must handle None.
     */
    def getUnityGeometryField: Option[String] = params.get(AtlasProcessMergeDataParams.UNITY_GEOMETRY_FIELD)

    def getUnityProj: Option[String] = params.get(AtlasProcessMergeDataParams.UNITY_PROJ)
  }
}
