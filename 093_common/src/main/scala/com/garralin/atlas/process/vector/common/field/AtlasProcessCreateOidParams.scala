/*
 * Builds and reads the parameters for the process that adds an auto-increment id field to an
 * attribute table. getParams keeps only the field-name and long-field entries from the raw input.
 * canProcess selects this handler when the process name equals CreateOidProcess.NAME. The implicit
 * RichCreateOidParams lets a map supply the id field name and the long flag, with defaults.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * @description 给空间属性表添加自增编号
 */
class AtlasProcessCreateOidParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val resParams = new mutable.HashMap[String, String]()
    // Each key is read and written under the same name, so the output drops unrelated entries but
    // keeps these keys unchanged.
    AtlasParams.putIfExistToLower(params, AtlasProcessCreateOidParams.FIELD_NAME, resParams,AtlasProcessCreateOidParams.FIELD_NAME)
    AtlasParams.putIfExist(params,AtlasProcessCreateOidParams.LONG_FIELD,resParams,AtlasProcessCreateOidParams.LONG_FIELD)
    resParams.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(CreateOidProcess.NAME.equals)
  }
}

object AtlasProcessCreateOidParams{
  val FIELD_NAME = "atlas.process.create.oid.name"
  val LONG_FIELD = "atlas.process.is.long.field"
  //默认的fid字段
  val DEFAULT_OID = "fid"

  implicit class RichCreateOidParams(params: Map[String, String]) {
    //获取oid字段属性名称，未设置时使用默认的fid字段
    def getOidField: String = {
      params.getOrElse(FIELD_NAME, DEFAULT_OID)
    }

    def isLongField: Boolean = {
      // An absent key gives false, and "TRUE" gives true through String.toBoolean, but a value
      // such as "yes" throws IllegalArgumentException rather than reading as false.
      params.get(LONG_FIELD).exists(_.toBoolean)
    }
  }
}
