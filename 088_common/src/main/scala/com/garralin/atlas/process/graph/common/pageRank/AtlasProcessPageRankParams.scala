/*
 * Filters raw parameters down to the PageRank settings and reads them back in typed form.
 * getParams copies the rank field, weight field and iteration limit into a fresh map. canProcess
 * recognises the set by the page-rank process name. RichParams makes both field names mandatory
 * and gives the limit a default.
 */
package com.garralin.atlas.process.graph.common.pageRank

import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.params.AtlasParams
import com.garralin.atlas.process.common.{AtlasProcess, AtlasProcessParams}

class AtlasProcessPageRankParams extends AtlasProcessParams {

  /**
   * 校验参数并返回处理需要的参数
   *
   * @param params
   */
  override def getParams(params: Map[String, String]): Map[String, String] = {
    val map = scala.collection.mutable.Map[String, String]()
    AtlasParams.putIfExistToLower(params, AtlasProcessPageRankParams.RANK_FIELD, map, AtlasProcessPageRankParams.RANK_FIELD)
    AtlasParams.putIfExistToLower(params, AtlasProcessPageRankParams.WEIGHT_FIELD, map, AtlasProcessPageRankParams.WEIGHT_FIELD)

    AtlasParams.putIfExist(params, AtlasProcessPageRankParams.MAX_ITER, map, AtlasProcessPageRankParams.MAX_ITER)
    map.toMap
  }

  /**
   * 判断该参数集合是否是该处理的参数
   *
   * @param processParams
   * @return
   */
  override def canProcess(processParams: Map[String, String]): Boolean = {
    // False when the process-name entry is absent; otherwise true only on an exact match with
    // PageRankProcess.NAME.
    processParams.get(AtlasProcess.PROCESS_NAME).exists(PageRankProcess.NAME == _)
  }
}

object AtlasProcessPageRankParams {
  /**
   * 排名字段名称 必填
   */
  val RANK_FIELD = "atlas.process.pagerank.rank.field"

  /**
   * 权重字段名称 必填
   */
  val WEIGHT_FIELD = "atlas.process.pagerank.weight.field"

  /**
   * 最大迭代次数
   */
  val MAX_ITER = "atlas.process.pagerank.max.iter"
  val MAX_ITER_NUM = 30

  implicit class RichParams(params: Map[String, String]) {
    def getRankField = {
      params.getOrElse(RANK_FIELD, {
        val msg = s"必须设置新增排名字段名称!"
        throw ParamException(msg)
      })
    }

    def getWeightField = {
      // The exception is raised lazily, because getOrElse evaluates this block only when the
      // weight key is missing.
      params.getOrElse(WEIGHT_FIELD, {
        val msg = s"必须设置新增权重字段名称!"
        throw ParamException(msg)
      })
    }

    def getMaxIter = {
      // An absent key gives 30 and "50" gives 50; a non-numeric value throws NumberFormatException
      // from toInt.
      params.get(MAX_ITER).map(_.toInt).getOrElse(MAX_ITER_NUM)
    }
  }

}
