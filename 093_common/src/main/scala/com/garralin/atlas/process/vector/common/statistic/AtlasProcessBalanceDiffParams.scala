/*
 * Picks the four balance-diff settings out of raw operator parameters and gives typed accessors
 * that throw ParamException when a setting is absent. getParams returns a reduced map holding only
 * the keys that were present. canProcess accepts a request only when its process name equals
 * BalanceDiffProcess.NAME. The process reads the reduced map through RichParams.
 */
package com.garralin.atlas.process.vector.common.statistic

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessBalanceDiffParams extends AtlasProcessParams {
  import AtlasProcessBalanceDiffParams._
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]()

    //拷贝数据
    AtlasParams.putIfExistToLower(params, OID_FIELD, map, OID_FIELD)
    // The three field-name settings go through putIfExistToLower, while the digit count below is
    // copied with putIfExist.
    AtlasParams.putIfExistToLower(params, STANDARD_AREA, map, STANDARD_AREA)
    AtlasParams.putIfExistToLower(params, RECOMPUTE_AREA, map, RECOMPUTE_AREA)
    AtlasParams.putIfExist(params, ROUND_DIGITS, map, ROUND_DIGITS)

    map.toMap
  }

  /**
   * 预判断参数是否满足当前算子运算
   *
   * @param processParams 统计分析参数信息
   * @return true/false
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // A missing process-name entry yields None, so exists returns false rather than throwing.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(BalanceDiffProcess.NAME == _)
  }
}

object AtlasProcessBalanceDiffParams {
  val OID_FIELD = "atlas.process.balance.diff.oid.field"
  val STANDARD_AREA = "atlas.process.balance.diff.standard.area"
  val RECOMPUTE_AREA = "atlas.process.balance.diff.recompute.area"
  val ROUND_DIGITS = "atlas.process.balance.diff.round.digits"

  implicit class RichParams(map: Map[String, String]) {
    def getOidField: String = {
      // The getOrElse default is by-name, so the exception is built only when the key is absent.
      map.getOrElse(OID_FIELD, throw new ParamException("必须设置平差标识字段!"))
    }

    def getStandardArea: String = {
      map.getOrElse(STANDARD_AREA, throw new ParamException("必须设置控制面积字段!"))
    }

    def getRecomputeArea: String = {
      map.getOrElse(RECOMPUTE_AREA, throw new ParamException("必须设置重算面积字段!"))
    }

    def getRoundDigits: Int = {
      // The stored string must parse as an integer: "2" gives 2, but "2.5" or "" throws
      // NumberFormatException instead of ParamException.
      map.getOrElse(ROUND_DIGITS, throw new ParamException("必须设置平差保留位数")).toInt
    }
  }
}
