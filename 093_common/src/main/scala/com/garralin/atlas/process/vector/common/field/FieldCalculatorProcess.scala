/*
 * Defines a single-input process that computes field values on a vector dataset and produces a new
 * dataset. getResultAtlasDataSet reads the calculator parameters and passes them, with the source
 * dataset's index, to the abstract fieldCalculator that subclasses implement. It then attaches
 * statistic metadata derived from the source dataset to whatever fieldCalculator returns. No
 * parameter validation happens beforehand, and the result is labelled as table data.
 */
package com.garralin.atlas.process.vector.common.field

import java.util

import com.garralin.atlas.dataset.common.manager.DataManager.{DataType, DATA_TYPE}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.common.error.NotImplementedException
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

abstract class FieldCalculatorProcess[Q, R, T](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                               dataLabel: Option[Map[String, String]])
                                              (implicit classTag: ClassTag[T])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * Ignores both arguments and derives the result only from the source dataset's statistic
   * metadata through AtlasVectorStatistic.copy.
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): util.Map[String, Filter] = { //统计指标可能涉及内容变化,无法处理,返回同源图层的统计值结果
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  //图层索引
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // Any caller that asks this process for index metadata gets an exception;
    // getResultAtlasDataSet reuses the source index instead of building one.
    throw new NotImplementedException("当前执行器用不到此方法!")
  }

  /**
   * Performs no checks, so missing or malformed parameters only surface when getResultAtlasDataSet
   * parses them.
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {

  }

  override def getResultAtlasSchema(params: Map[String, String],
                                    resultName: AtlasDataName): AtlasSchema =
    AtlasVectorSchema(resultName)

  //获取结果对象
  override def getResultAtlasDataSet[RQ, RR, RT](resultSchema: AtlasSchema,
                                                 params: Map[String, String])(implicit classTag: ClassTag[RT]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    // The result shares the source dataset's index rather than one derived from params.
    val resultIndex = atlasVectorDataSet.getAtlasIndex

    val sql = params.get(AtlasProcessFieldCalculatorParams.SQL_EXPRESSION)
    val fieldName = params.get(AtlasProcessFieldCalculatorParams.FIELD_NAME)
    // An absent IS_NEW counts as true, since forall on None is true; a present value goes through
    // toBoolean, so "false" gives false and any other non-boolean text throws.
    val isNew = params.get(AtlasProcessFieldCalculatorParams.IS_NEW).forall(_.toBoolean)
    // A present CALCULATOR_MODE that is not an integer throws NumberFormatException here; an
    // absent one stays None.
    val calculatorMode = params.get(AtlasProcessFieldCalculatorParams.CALCULATOR_MODE).map(_.toInt)
    val diffFields = params.get(AtlasProcessFieldCalculatorParams.DIFF_FIELDS)
    val atlasDataSet = fieldCalculator[RQ, RR, RT](resultVectorSchema, resultIndex, sql, fieldName, isNew, calculatorMode,diffFields)

    // The dataset returned by fieldCalculator must also be an AtlasVectorStatistic, otherwise this
    // cast throws ClassCastException before the metadata is set.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  //字段计算
  protected def fieldCalculator[RQ, RR, RT](schema: AtlasVectorSchema,
                                            value: AtlasIndex[Q, R],
                                            sqlOpt: Option[String],
                                            fieldNameOpt: Option[String],
                                            isNew: Boolean,
                                            calculatorMode: Option[Int],
                                            diffFields:Option[String])
                                           (implicit classTag: ClassTag[RT]): AtlasVectorDataSet[RQ, RR, RT]

  //创建结果对象
  override def isCreateNewDataSet: Boolean = true

  /**
   * The result is tagged as table data whatever labels the source dataset carries.
   */
  override def generalLabels: Option[Map[String, String]] = {
    Some(Map(
      DATA_TYPE -> DataType.TABLE
    ))
  }
}

object FieldCalculatorProcess extends Serializable {
  val NAME = "field-calculator"
}
