/*
 * Parses and reads the settings of the field-rename process. getParams copies the old and new
 * field-list keys out of the raw parameters, canProcess picks this parser by process name, and the
 * implicit RichFieldRenameParams turns the two comma-separated lists into an old-to-new name map.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

/**
 * 重命名参数解析
 */
class AtlasProcessFieldRenameParams extends AtlasProcessParams {
  /**
   * The returned map holds only what the two calls below put into it, so unrelated keys in params
   * are dropped.
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    AtlasParams.putIfExistToLower(params, AtlasProcessFieldRenameParams.OLD_FIELDS, map, AtlasProcessFieldRenameParams.OLD_FIELDS)
    AtlasParams.putIfExistToLower(params, AtlasProcessFieldRenameParams.NEW_FIELDS, map, AtlasProcessFieldRenameParams.NEW_FIELDS)

    map.toMap
  }

  override def canProcess(processParams: Map[String, String]): Boolean = {
    processParams.get(AtlasProcess.PROCESS_NAME).exists(FieldRenameProcess.NAME.equals)
  }
}

object AtlasProcessFieldRenameParams {
  /**
   * 需要修改的字段集合
   */
  val OLD_FIELDS: String = "atlas.process.field.old.params"
  /**
   * 修改后的字段集合
   */
  val NEW_FIELDS: String = "atlas.process.field.new.params"

  implicit class RichFieldRenameParams(params: Map[String, String]) {
    /**
     * Example: old "a,b" and new "x,y" give Map(a -> x, b -> y); if either key is absent the
     * result is None, and a repeated old name keeps its last pairing.
     */
    def getRenameFields:Option[Map[String, String]] = {
      val oldFieldOpt = params.get(OLD_FIELDS)
      val newFieldOpt = params.get(NEW_FIELDS)

      if (oldFieldOpt.isDefined && newFieldOpt.isDefined) {
        val newFields = newFieldOpt.get.split(",")
        val oldFields = oldFieldOpt.get.split(",")

        // The counts must match because zip would otherwise silently drop the extra names.
        if (newFields.length != oldFields.length) {
          throw ParamException("重命名字段数量不一致!")
        }

        Some(oldFields.zip(newFields).toMap)
      } else {
        None
      }
    }
  }
}
