/*
 * Collects and reads the parameters of the overlay relate process. getParams copies the oid field,
 * relate field and oid-exist flag from the incoming map into a new map via
 * AtlasParams.putIfExistToLower. canProcess accepts only params whose process name equals
 * VectorDataSetOverlayRelateProcess.NAME, and the implicit RichOverlayRelateParams gives typed
 * access to the same keys.
 */
package com.garralin.atlas.process.vector.common.relate

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * @description: 叠加分析处理参数
 */
class AtlasProcessOverlayRelateParams extends AtlasProcessParams {
  override def getParams(params: Map[String, String]): Predef.Map[String, String] = {
    val map = new mutable.HashMap[String, String]
    AtlasParams.putIfExistToLower(params, AtlasProcessOverlayRelateParams.OID_FIELD, map, AtlasProcessOverlayRelateParams.OID_FIELD)
    AtlasParams.putIfExistToLower(params, AtlasProcessOverlayRelateParams.RELATE_FIELD, map, AtlasProcessOverlayRelateParams.RELATE_FIELD)
    AtlasParams.putIfExistToLower(params, AtlasProcessOverlayRelateParams.EXIST_OID, map, AtlasProcessOverlayRelateParams.EXIST_OID)

    map.toMap
  }

  override def canProcess(processParams: Map[String, String]) : Boolean = {
    // Unlike the partition mode check, this comparison is case-sensitive.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(x => VectorDataSetOverlayRelateProcess.NAME == x)
  }
}

object AtlasProcessOverlayRelateParams {
  //增加的关系字段名称
  val OID_FIELD = "atlas.process.overlay.relate.oid"
  //目标字段是否存在
  val EXIST_OID = "atlas.process.overlay.relate.oid.exist"
  //关联字段
  val RELATE_FIELD = "atlas.process.overlay.relate.field"

  implicit class RichOverlayRelateParams(params:Map[String,String]){
    /**
     * Required: a missing key raises ParamException, as it also does in getRelateField.
     */
    def getOidField: String =params.getOrElse(
      OID_FIELD,
      throw ParamException("必须输入新增图斑标识字段名称!"))

    /**
     * Defaults to false when absent; String.toBoolean accepts "true" or "false" in any case and
     * throws IllegalArgumentException for other text, e.g. "yes".
     */
    def existOid :Boolean = params.getOrElse(EXIST_OID,"false").toBoolean

    def getRelateField: String = params.getOrElse(
      RELATE_FIELD,
      throw ParamException("必须输入新增的关联字段名称"))
  }
}
