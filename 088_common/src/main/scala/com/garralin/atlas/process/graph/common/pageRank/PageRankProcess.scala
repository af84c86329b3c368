/*
 * Provides the shared PageRank flow over a graph dataset and leaves the ranking itself to
 * subclasses through pageRank. The result schema is a fresh AtlasGraphSchema named after the
 * result. getResultAtlasDataSet reads the rank field, weight field and iteration limit from the
 * filtered parameters before delegating. Every run asks for a new dataset, and result labels keep
 * at most the data-type entry of the input labels.
 */
package com.garralin.atlas.process.graph.common.pageRank

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.AtlasGraphProcess
import com.garralin.atlas.process.graph.common.pageRank.AtlasProcessPageRankParams.RichParams

import scala.reflect.ClassTag

/**
 * @Description:
 * 结果会新增的字段（名称可以通过参数atlas.process.pagerank.rank.field配置）
 */

abstract class PageRankProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
                                                  dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasGraphDataSet, dataLabel) with AtlasGraphProcess {

  /**
   * 检查参数的合法性 如果非法，请抛出异常
   *
   * @param params
   * @param resultName
   */
  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
  }

  /**
   * 获取返回结果dataSet的schema
   *
   * @param params
   * @param resultName
   */
  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    new AtlasGraphSchema(resultName)
  }

  /**
   * 获取返回结果的dataSet
   *
   * @param resultSchema
   * @param params
   */
  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // checkParams does nothing, so missing fields are caught here. The rank field is read first,
    // so when both are missing the error names the rank field.
    val rankField = params.getRankField
    val weightField = params.getWeightField
    val maxIter = params.getMaxIter

    pageRank(resultSchema, rankField, weightField, maxIter)
  }

  protected def pageRank[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                               rankField: String,
                                               weightField: String,
                                               maxIter: Int): AtlasGraphDataSet[RQ, RR, RT]
  /**
   * 获取执行后结果的通用元数据信息
   */
  override def generalLabels: Option[Map[String, String]] = {
    // Filters keys, not values: an input label map with the data-type key plus others reduces to
    // that one entry, and an absent label map stays None.
    dataLabel.map(_.filterKeys(DataManager.DATA_TYPE == _))
  }

  /**
   * 是否创建新的DataSet
   *
   * @return
   */
  override def isCreateNewDataSet: Boolean = true
}

object PageRankProcess extends Serializable {
  /**
   * AtlasProcessPageRankParams.canProcess compares this exactly against the process-name
   * parameter.
   */
  val NAME = "page-rank"
}
