/*
 * Builds the attribute-filter operator's parameter map and recognises requests addressed to that
 * operator. getParams passes the SQL expression through AtlasParams.putIfExist and the selected
 * fields through putIfExistToLower, each under its own key, into a fresh map. canProcess matches
 * the request's process name against AttributeFilterProcess.NAME and is false when no name is
 * present.
 */
package com.garralin.atlas.process.vector.common.sql

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessAttributeFilterParams extends AtlasProcessParams {
  /**
    * 过滤处理参数
    *
    * @param params 输入参数
    * @return 算子参数
    */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()
    AtlasParams.putIfExist(params, AtlasProcessAttributeFilterParams.SQL_EXPRESSION,
      map, AtlasProcessAttributeFilterParams.SQL_EXPRESSION)
    // Unlike the SQL expression, the field list goes through the ToLower variant of the helper.
    AtlasParams.putIfExistToLower(params, AtlasProcessAttributeFilterParams.SELECT_FIELDS,
      map, AtlasProcessAttributeFilterParams.SELECT_FIELDS)
    map.toMap
  }

  /**
    * 判断是否能进行算子任务处理
    *
    * @param processParams 输入算子配置
    * @return true - 可以处理/ false - 不能处理
    */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(AttributeFilterProcess.NAME == _)
  }
}

object AtlasProcessAttributeFilterParams {
  val SQL_EXPRESSION = "atlas.process.filter.sql"
  val SELECT_FIELDS = "atlas.process.filter.fields"
}
