/*
 * Base for restoring a vector data set into a new data set whose schema, statistics and labels are
 * taken from the input. checkParams guards the work: the input's data label must mark it as vector
 * or table data, and the data set must carry a spatial index. The result schema is the input
 * schema encoded and then decoded under the result name. The statistic filters come from
 * copyStatistic on the input, and no index metadata is supplied (null). The general label always
 * marks the result as vector, even when the input was a table.
 */
package com.garralin.atlas.process.vector.common.restore

import java.util

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.vector.common.AtlasVectorIndexMetadata
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

/**
  * 图层重建算子函数
  *
  */
abstract class VectorDataSetRestoreProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                      dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
    * 结果图层统计信息
    *
    * @param sft    结果类型（当前）
    * @param params 处理参数
    * @return 统计信息
    */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): util.Map[String, Filter] = {
    // The result reuses the input's statistic filters.
    atlasVectorDataSet.copyStatistic()
  }

  /**
    * 获取结果图层索引信息
    *
    * @param params    算子处理参数
    * @param resultSft 结果类型
    * @return 索引信息
    */
  override def getAtlasVectorIndexMetadata(params: Map[String, String],
                                           resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = null

  /**
    * 是否需要创建新图层
    *
    * @return true - 需要/ false - 不需要
    */
  override def isCreateNewDataSet: Boolean = true

  /**
    * 参数校验和解析
    *
    * @param params 算子操作参数
    */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {

    // This rejects a None dataLabel, a label without DATA_TYPE, or any type other than VECTOR or
    // TABLE. For example, a label holding only a name key fails.
    if (!dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataType.VECTOR == dt || DataType.TABLE == dt))) {
      throw NotSupportException("不支持非空间图层进行图斑重建！")
    }

    val atlasIndex = atlasVectorDataSet.getAtlasIndex

    // With no index there is no spatial partition information, so validation stops with
    // NotFoundException before any result is built.
    if (atlasIndex == null) {
      throw NotFoundException("未找到空间分区信息")
    }
  }

  /**
    * 获取元数据信息
    *
    * @param params     算子处理参数
    * @param resultName 结果图层名称
    * @return 元数据
    */
  override def getResultAtlasSchema(params: Map[String, String],
                                    resultName: AtlasDataName): AtlasSchema = {
    // The encode and decode round trip yields a schema with the input's definition under
    // resultName. It assumes the input schema is an AtlasVectorSchema; the cast fails otherwise.
    AtlasVectorSchemas.decode(resultName,
      AtlasVectorSchemas.encode(atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]))
  }

  /**
    * 获取结果通用标签信息
    *
    */
  override def generalLabels: Option[Map[String, String]] = {
    Some(Map(
      DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
    ))
  }
}

object VectorDataSetRestoreProcess extends Serializable {
  val NAME = "restore"
}
