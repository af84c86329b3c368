/*
 * Abstract balance-diff operator that checks its parameters, hands the computation to a subclass
 * and marks the result as a table. checkParams stores the oid, standard-area and recompute-area
 * field names and the digit count in mutable fields, after confirming the three names exist in the
 * subclass's getFieldNames. Subclasses implement balanceDiff, which reads those fields.
 * getResultAtlasDataSet wraps balanceDiff and attaches empty statistic metadata.
 */
package com.garralin.atlas.process.vector.common.statistic

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.process.vector.common.AtlasVectorProcess
import com.garralin.atlas.process.vector.common.statistic.AtlasProcessBalanceDiffParams.RichParams
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import java.util

import scala.reflect.ClassTag

/**
 * 平差处理算子
 * @param atlasVectorDataSet 输入矢量数据集
 * @param dataLabel 数据分组标签
 * @tparam Q 查询条件类型
 * @tparam R 基础数据类型类型
 * @tparam T 输入迭代器数据集类型
 */
abstract class BalanceDiffProcess[Q, R, T:ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                             dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel) with AtlasVectorProcess {

  /**
   * Each setting stays None until checkParams runs, so calling .get on it earlier throws
   * NoSuchElementException.
   */
  protected var oidField: Option[String] = None
  protected var standardArea: Option[String] = None
  protected var recomputeArea: Option[String] = None
  protected var roundDigits: Option[Int] = None

  /**
   * 参数预处理
   * @param params 算子处理参数
   */
  override protected def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    oidField = Some(params.getOidField)
    standardArea = Some(params.getStandardArea)
    recomputeArea = Some(params.getRecomputeArea)
    // All four accessors run before any field lookup, so a missing setting raises ParamException
    // before a NotFoundException can occur.
    roundDigits = Some(params.getRoundDigits)

    //检查字段名称是否存在
    if (!getFieldNames.contains(oidField.get)) {
      val msg = s"设置的平差唯一标识 ${oidField.get}, 不在字段列表中：${getFieldNames.mkString(",")}"
      throw new NotFoundException(msg)
    }
    if (!getFieldNames.contains(standardArea.get)) {
      val msg = s"设置的平差控制面积 ${standardArea.get}, 不在字段列表中：${getFieldNames.mkString(",")}"
      throw new NotFoundException(msg)
    }
    if (!getFieldNames.contains(recomputeArea.get)) {
      val msg = s"设置的重算面积字段 ${recomputeArea.get}, 不在字段列表中：${getFieldNames.mkString(",")}"
      throw new NotFoundException(msg)
    }
  }

  /**
   * 生成目标数据集的schema信息
   * @param params 算子处理参数
   * @return 目标数据集的schema信息
   */
  override protected def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = new AtlasVectorSchema(resultName)

  /**
   * 获取结果数据集
   *
   * @param resultSchema 结果集schema信息
   * @param params       计算参数
   * @tparam RQ 结果数据集查询限制条件
   * @tparam RR 结果数据集的迭代子DataFrame或RDD
   * @tparam RT 结果数据集的元素Row或Feature
   * @return
   */
  override protected def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                                     params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // The cast relies on the schema produced by getResultAtlasSchema, which is always an
    // AtlasVectorSchema.
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val atlasDataSet = balanceDiff[RQ, RR, RT](resultVectorSchema)

    //设置空的统计元数据
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(new util.HashMap[String,org.opengis.filter.Filter]())
    atlasDataSet
  }

  /**
   * Supplies the input's field names. checkParams calls it for each check and again when building
   * an error message.
   */
  protected def getFieldNames: Array[String]

  /**
   * 平差处理
   * @param resultVectorSchema 结果集schema信息
   * @tparam RQ 结果数据集查询限制条件
   * @tparam RR 结果数据集的迭代子DataFrame或RDD
   * @tparam RT 结果数据集的元素
   * @return 结构数据集
   */
  protected def balanceDiff[RQ, RR, RT:ClassTag](resultVectorSchema: AtlasVectorSchema): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * Labels the result with the table data type.
   */
  override def generalLabels: Option[Map[String, String]] = {
    val label = Map[String, String](
      DataManager.DATA_TYPE -> DataManager.DataType.TABLE
    )
    Some(label)
  }

  /**
   * 算子是否生成新的数据集
   *
   * @return true/false
   */
  override def isCreateNewDataSet: Boolean = true
}

object BalanceDiffProcess extends Serializable {
  /**
   * canProcess in AtlasProcessBalanceDiffParams compares the process-name parameter against this
   * value.
   */
  val NAME = "balance-diff"
}
