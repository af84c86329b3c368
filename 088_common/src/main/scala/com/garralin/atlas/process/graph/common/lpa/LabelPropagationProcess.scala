/*
 * Provides the common flow of a label-propagation step over a graph dataset and leaves the
 * algorithm itself to subclasses through lpa. The result schema is a new AtlasGraphSchema named
 * after the result. getResultAtlasDataSet takes the label field and iteration limit from the
 * filtered parameters before delegating to lpa. The process always asks for a new dataset, and its
 * result labels keep at most the data-type entry of the input labels.
 */
package com.garralin.atlas.process.graph.common.lpa

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.graph.common.{AtlasGraphDataSet, AtlasGraphSchema}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.graph.common.AtlasGraphProcess
import com.garralin.atlas.process.graph.common.lpa.AtlasProcessLabelPropagationParams.RichParams

import scala.reflect.ClassTag

/**
 * @Title: 标签传播算法
 * @Description:
 *              结果会新增的字段（名称可以通过参数atlas.process.lpa.label.field配置）
 */

abstract class LabelPropagationProcess[Q, R, T: ClassTag](atlasGraphDataSet: AtlasGraphDataSet[Q, R, T],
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
    // checkParams accepts everything, so a missing label field first shows up here as a
    // ParamException, before lpa runs.
    val labelField = params.getLabelField
    val maxIter = params.getMaxIter

    lpa(resultSchema, labelField, maxIter)
  }

  protected def lpa[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                          labelField: String,
                                          maxIter: Int): AtlasGraphDataSet[RQ, RR, RT]

  /**
   * 获取执行后结果的通用元数据信息
   */
  override def generalLabels: Option[Map[String, String]] = {
    // Keeps only the DataManager.DATA_TYPE key: a label map holding that key and two others yields
    // a map with just that key, and None stays None.
    dataLabel.map(_.filterKeys(DataManager.DATA_TYPE == _))
  }

  /**
   * 是否创建新的DataSet
   *
   * @return
   */
  override def isCreateNewDataSet: Boolean = true
}

object LabelPropagationProcess extends Serializable {
  /**
   * AtlasProcessLabelPropagationParams.canProcess matches this against the process-name parameter.
   */
  val NAME = "label-propagation"
}
