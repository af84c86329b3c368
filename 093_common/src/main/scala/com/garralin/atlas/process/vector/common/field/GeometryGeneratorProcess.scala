/*
 * Defines a unitary vector process that always writes its result to a new dataset, which a
 * subclass builds by generating geometries. getResultAtlasSchema makes a schema from the result
 * name alone. getResultAtlasDataSet then reads the optional SQL expression, geometry name and SRID
 * parameters and hands them, with the input dataset's index, to the abstract geoGenerator. It then
 * attaches statistic filters copied from the input dataset to the result. checkParams accepts any
 * input, and index metadata is never built here because the input's index is reused.
 */
package com.garralin.atlas.process.vector.common.field

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import java.util.{Map => JMap}
import scala.reflect.ClassTag

/**
 * 用配置的存储字段，生成几何对象。存储结构不变
 */
abstract class GeometryGeneratorProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                           dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess{
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): JMap[String, Filter] = {
    // The result reuses the input dataset's statistic filters, since storage is unchanged; params
    // and sft are ignored.
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // Calling this always throws; getResultAtlasDataSet takes the input dataset's index directly
    // and never asks for index metadata.
    throw NotImplementedException("当前执行器用不到此方法!")
  }

  /**
   * 参数合法性校验
   *
   * @param params     传递参数集合
   * @param resultName 结果数据集名称
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
  }

  /**
   * 获得结果数据集的元数据
   *
   * @param params     传递参数集合
   * @param resultName 结果数据集名称
   * @return
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // Only the name goes into the schema; params are not read here.
    AtlasVectorSchema(resultName)
  }

  /**
   * 返回矢量结果数据集
   *
   * @param resultSchema 结果数据集元数据
   * @param params       传递参数集合
   * @tparam RT 参数化
   * @return 结果数据集
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // The cast holds when the schema comes from getResultAtlasSchema, which always builds an
    // AtlasVectorSchema; any other schema type fails with ClassCastException.
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    // The result is built on the input dataset's own index rather than a new one.
    val resultIndex = atlasVectorDataSet.getAtlasIndex

    // Each of these three values may be absent; the Options pass through unchanged, so
    // geoGenerator decides how to handle a missing value.
    val sql = params.get(AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION)
    val geoName = params.get(AtlasProcessGeometryGeneratorParams.GEOMETRY_NAME)
    // A present SRID must parse as an Int, so "10" becomes Some(10) and "abc" throws
    // NumberFormatException before any generation starts.
    val srid = params.get(AtlasProcessGeometryGeneratorParams.GEOMETRY_SRID).map(_.toInt)
    val atlasDataSet = geoGenerator[RQ, RR, RT](resultVectorSchema, resultIndex, sql, geoName, srid)

    // The cast requires the subclass's dataset to implement AtlasVectorStatistic; statistic
    // filters must be set before the dataset is returned.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic]
      .setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  /**
   * Subclasses build the result dataset here; value is the input dataset's index, and the three
   * Options come straight from the request parameters.
   */
  protected def geoGenerator[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                   value: AtlasIndex[Q, R],
                                                   sqlOpt: Option[String],
                                                   geoName: Option[String],
                                                   srid: Option[Int]): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * 是否需要新建数据集存储结果
   * true: 新建数据集
   * false：原始数据集增加
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * The result dataset is labelled with the table data type.
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(
    DataManager.DATA_TYPE -> DataManager.DataType.TABLE))
}

object GeometryGeneratorProcess extends Serializable{
  val NAME = "geometry-generator"
}
