/*
 * Gathers the parameters of the calculate process from a raw map and offers typed accessors with
 * defaults for them. getParams copies only those of the five known keys that are present.
 * canProcess accepts a map only when its process name equals CalculateProcess.NAME.
 * CalculateProcess reads the values through RichCalculateParams.
 */
package com.garralin.atlas.process.vector.common.area

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessCalculateParams extends AtlasProcessParams {
  /**
    * 获取相应参数
    *
    * @param params 参数map
    * @return 解析后的参数map
    */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    // Only the field name goes through the ToLower variant; the other four keys use plain
    // putIfExist with the same key on both sides.
    AtlasParams.putIfExistToLower(params, AtlasProcessCalculateParams.FIELD_NAME, map, AtlasProcessCalculateParams.FIELD_NAME)
    AtlasParams.putIfExist(params, AtlasProcessCalculateParams.CALCULATE_TARGET, map, AtlasProcessCalculateParams.CALCULATE_TARGET)
    AtlasParams.putIfExist(params, AtlasProcessCalculateParams.CALCULATE_PARAMS, map, AtlasProcessCalculateParams.CALCULATE_PARAMS)
    AtlasParams.putIfExist(params, AtlasProcessCalculateParams.FIELD_IS_NEW, map, AtlasProcessCalculateParams.FIELD_IS_NEW)
    AtlasParams.putIfExist(params, AtlasProcessCalculateParams.CALCULATE_ZONE, map, AtlasProcessCalculateParams.CALCULATE_ZONE)

    map.toMap
  }

  /**
    * 判断是否可以处理该过程
    *
    * @param processParams 过程参数
    * @return true：能够处理；false：不能处理
    */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    //processName参数判断
    processParams.get(AtlasProcess.PROCESS_NAME).exists(CalculateProcess.NAME == _)
  }
}

object AtlasProcessCalculateParams {
  val FIELD_NAME = "atlas.process.calculate.new.name"
  //面积计算


  val CALCULATE_TARGET = "atlas.process.calculate.target"

  /**
   * These are the accepted spellings of the target value, but the accessor below reads the target
   * as a free string.
   */
  object CalculateTarget{
    val ST_AREA = "st_area"
    val GEODESIC_AREA = "geodesic_area"
    val PROJECT_AREA = "project_area"
  }

  val CALCULATE_PARAMS = "atlas.process.calculate.params"

  val CALCULATE_ZONE = "atlas.process.calculate.zone"


  val FIELD_IS_NEW = "atlas.process.calculate.is.new"

  implicit class RichCalculateParams(params: Map[String, String]) {
    def getCalculateName: String = params.getOrElse(FIELD_NAME, "")
    def getCalculateTarget: String = params.getOrElse(CALCULATE_TARGET, "")
    def getCalculateParams: String = params.getOrElse(CALCULATE_PARAMS, "")
    /**
     * Defaults to -1 when the key is absent; a non-numeric value throws NumberFormatException.
     */
    def getCalculateZone: Int = params.getOrElse(CALCULATE_ZONE, "-1").toInt
    /**
     * Defaults to true, so a missing flag means a new field is added; only true or false, in any
     * letter case, will parse.
     */
    def getIsNew: Boolean = params.getOrElse(FIELD_IS_NEW, "true").toBoolean
  }

}
