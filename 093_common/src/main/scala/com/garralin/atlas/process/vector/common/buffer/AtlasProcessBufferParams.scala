/*
 * Picks the buffer settings out of user parameters and reads them back as typed values. getParams
 * copies the distance, side type and end type keys into a new map, and canProcess accepts a
 * request only when its process name equals BufferProcess.NAME. The implicit RichBufferParams lets
 * any String map call getDistance, getSideType and getEndType. Distance is required, while side
 * and end fall back to FULL and ROUND.
 */
package com.garralin.atlas.process.vector.common.buffer

import java.util.regex.Pattern

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.common.utils.UnitsUtils
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

import scala.collection.mutable

class AtlasProcessBufferParams extends AtlasProcessParams {
  /**
   * 获取算子参数
   *
   * @param params 用户参数
   * @return
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = new mutable.HashMap[String, String]

    //1.参数配置
    AtlasParams.putIfExist(params, AtlasProcessBufferParams.DISTANCE, map, AtlasProcessBufferParams.DISTANCE)
    AtlasParams.putIfExist(params, AtlasProcessBufferParams.SIDE_TYPE, map, AtlasProcessBufferParams.SIDE_TYPE)
    AtlasParams.putIfExist(params, AtlasProcessBufferParams.END_TYPE, map, AtlasProcessBufferParams.END_TYPE)

    map.toMap
  }

  /**
   * 参数是否可以处理
   *
   * @param processParams 前端注册参数
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = processParams.get(AtlasProcess.PROCESS_NAME).exists(BufferProcess.NAME == _)
}

object AtlasProcessBufferParams {
  // 缓冲区处理参数-距离
  val DISTANCE = "atlas.process.buffer.distance"

  // 缓冲区处理参数-侧
  val SIDE_TYPE = "atlas.process.buffer.side.type"

  // 缓冲区处理参数-端点类型
  val END_TYPE = "atlas.process.buffer.end.type"

  // 用于解析buffer的距离和单位
  val PATTERN = Pattern.compile("(\\d*\\.?\\d*)(.*)")

  implicit class RichBufferParams(params: Map[String, String]) {
    def getDistance: (Double, Int) = {
      // A missing distance key throws NotFoundException; otherwise UnitsUtils.getDistance splits
      // the string into the Double and Int pair returned.
      val distance_string =  params.getOrElse(DISTANCE, throw NotFoundException("参数中没有发现缓冲距离信息!"))
      UnitsUtils.getDistance(distance_string)
    }

    def getSideType: Int =
      // A present value must be an integer string, or toInt throws NumberFormatException; the same
      // holds for the end type.
      params.get(SIDE_TYPE).map(_.toInt).getOrElse(AtlasOverlayOp.SideType.FULL)

    def getEndType: Int =
      params.get(END_TYPE).map(_.toInt).getOrElse(AtlasOverlayOp.EndType.ROUND)
  }
}
