/*
 * Prepares the field-removal parameters. getParams keeps only the comma-separated list of fields
 * to drop, canProcess matches FieldRemoveProcess.NAME, and getFieldNames splits that list for
 * callers.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}
import org.apache.commons.lang3.StringUtils

import scala.collection.mutable

/**
 * @description 删除属性表的字段
 */
class AtlasProcessFieldRemoveParams extends AtlasProcessParams {

  override def getParams(params: Map[String, String]): Map[String, String] = {
    val resParams = new mutable.HashMap[String, String]()
    AtlasParams.putIfExistToLower(params,
      AtlasProcessFieldRemoveParams.REMOVE_FIELDS,
      resParams,
      AtlasProcessFieldRemoveParams.REMOVE_FIELDS
    )
    resParams.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(FieldRemoveProcess.NAME.equals)
  }
}

object AtlasProcessFieldRemoveParams {
  val REMOVE_FIELDS = "atlas.process.field.remove.params"

  implicit class RichFieldRemoveParams(params: Map[String, String]) {
    def getFieldNames: Option[Array[String]] = {
      // An empty value gives None and "a,b" gives Array("a","b"), but entries are not trimmed, so
      // "a, b" yields " b" and "a,,b" keeps an empty middle name.
      params.get(REMOVE_FIELDS).filter(StringUtils.isNotEmpty).map(_.split(","))
    }
  }
}
