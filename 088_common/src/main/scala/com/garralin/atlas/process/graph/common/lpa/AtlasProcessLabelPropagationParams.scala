/*
 * Filters a raw parameter map down to the label-propagation settings and reads them back in typed
 * form. getParams copies the label field and iteration limit into a fresh map. canProcess
 * recognises the set by process name. RichParams on the companion reads the filtered map as a
 * required field name and an Int limit.
 */
package com.garralin.atlas.process.graph.common.lpa

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

class AtlasProcessLabelPropagationParams extends AtlasProcessParams {

  /**
   * 校验参数并返回处理需要的参数
   *
   * @param params
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = scala.collection.mutable.Map[String, String]()
    AtlasParams.putIfExistToLower(params, AtlasProcessLabelPropagationParams.LABEL_FIELD, map, AtlasProcessLabelPropagationParams.LABEL_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessLabelPropagationParams.MAX_ITER, map, AtlasProcessLabelPropagationParams.MAX_ITER)

    map.toMap
  }

  /**
   * 判断该参数集合是否是该处理的参数
   *
   * @param processParams
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // True only when the process-name entry exists and equals LabelPropagationProcess.NAME
    // exactly; a missing entry gives false.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(LabelPropagationProcess.NAME == _)
  }
}

object AtlasProcessLabelPropagationParams {
  /**
   * 标签传播后要新增的标签字段名称 必填
   */
  val LABEL_FIELD = "atlas.process.lpa.label.field"

  /**
   * 最大迭代次数
   */
  val MAX_ITER = "atlas.process.lpa.max.iter"
  val MAX_ITER_NUM = 30

  implicit class RichParams(params: Map[String, String]) {
    def getLabelField = {
      params.getOrElse(LABEL_FIELD, {
        val msg = s"必须设置新增标签字段名称!"
        throw ParamException(msg)
      })
    }

    def getMaxIter = {
      // An absent key gives 30 and "12" gives 12; a non-numeric value makes toInt throw
      // NumberFormatException, and no range check is applied.
      params.get(MAX_ITER).map(_.toInt).getOrElse(MAX_ITER_NUM)
    }
  }

}
