/*
 * Builds a new vector dataset from one source dataset by adding a String relate field and, when
 * the parameters say no oid field exists yet, a Long oid field. checkParams must run first: it
 * checks the data label, the field names and the index, and it stores oidExist, oidField and
 * relateField on the instance. getResultAtlasSchema later reads those fields to build the result
 * schema. getResultAtlasDataSet then builds an unsplit index with getResultIndex and leaves the
 * relate computation to overlayRelateProcess. It finally attaches statistics copied from the
 * source dataset.
 */
package com.garralin.atlas.process.vector.common.relate

import com.garralin.atlas.common.error.{NoExpectException, NotSupportException, ParamException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.relate.AtlasProcessOverlayRelateParams.RichOverlayRelateParams
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable
import scala.reflect.ClassTag

abstract class VectorDataSetOverlayRelateProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                                    dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel) with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * These fields stay unset until checkParams assigns them, so calling getResultAtlasSchema before
   * it would add fields named null.
   */
  var oidField: String = _
  var oidExist: Boolean = false
  var relateField: String = _

  /**
   * 结果数据集统计元数据
   *
   * @param params 处理参数
   * @param sft    结果数据集要素类型
   * @return 统计元数据
   */
  override def getResultStatisticMeta(params: Map[String, String]
                                      , sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    //如复制原数据集
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  /**
   * 获取结果数据集索引元数据
   *
   * @param params 处理参数
   * @return 数据集索引元数据
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // The result index is never split and gets an empty map, whatever the parameters or schema
    // are.
    AtlasVectorIndexMetadata(isSplit = false, Map())
  }

  /**
   * 检测参数完整性
   **/
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //1. 检查数据集，是否支持该操作
    if (!dataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt || DataManager.DataType.TABLE == dt))) {
      // This is also thrown when the label is missing or has no data type key, not only for a type
      // other than VECTOR or TABLE.
      throw NotSupportException("不支持非空间图层进行连通性分析！")
    }

    val fieldNames: Array[String] = this._getFieldNames
    oidExist = params.existOid
    oidField = params.getOidField
    relateField = params.getRelateField
    // If oidExist is set, the named oid field must already exist in the source. If not, it must be
    // absent, because the schema will add it. Example: with fields [id, name], oid "id" and
    // oidExist false, this throws.
    if (oidExist) {
      if (!fieldNames.contains(oidField)) {
        throw ParamException(s"未找到指定oid字段:${oidField}!")
      }
    } else {
      if (fieldNames.contains(oidField)) {
        throw ParamException(s"字段列表包含新增的oid字段${oidField}")
      }
    }

    // The relate field is always appended to the schema, so a name that already exists is
    // rejected.
    if (fieldNames.contains(relateField)) {
      throw ParamException(s"新增关联字段${relateField}已存在！")
    }

    // A dataset with no index passes this check. An index whose metadata has a non-null
    // partitioner is rejected.
    if (atlasVectorDataSet.getAtlasIndex != null) {
      val atlasVectorIndex = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q, R]]
      if (atlasVectorIndex != null) {
        if (atlasVectorIndex.getIndexMetadata.partitioner != null) {
          throw NoExpectException("不支持已分区数据!")
        }
      }
    }
  }

  /**
   * Subclasses supply the source field names that checkParams compares the oid and relate names
   * against.
   */
  def _getFieldNames: Array[String]

  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    val avs = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val addFieldInfo: mutable.Buffer[(String, Class[_])] = new ArrayBuffer[(String, Class[_])]
    // Example: with source fields [a, b], oidExist false, oid "oid" and relate "rel", the pair
    // (oid, Long) and then (rel, String) are inserted at index 2, the attribute count.
    if (!oidExist)
      addFieldInfo.append((oidField, classOf[java.lang.Long]))
    addFieldInfo.append((relateField, classOf[String]))
    AtlasVectorSchemaUtils.insertFields(
      avs
      , resultName
      , avs.getAttributeCount
      , addFieldInfo
    )
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val resultIndexMetadata = this.getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = this.getResultIndex[RQ, RR](resultIndexMetadata)
    //result
    val atlasDataSet = this.overlayRelateProcess[RQ, RR, RT](resultVectorSchema, resultIndex)
    // The dataset that overlayRelateProcess returns must also be an AtlasVectorStatistic, or this
    // cast fails.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(
      this.getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    )
    atlasDataSet
  }

  protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  protected def overlayRelateProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT]

  override def isCreateNewDataSet: Boolean = true

  /**
   * The result is labelled VECTOR even when the source was a TABLE.
   */
  override def generalLabels: Option[Map[String, String]] = {
    Some(Map(
      DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
    ))
  }
}

object VectorDataSetOverlayRelateProcess extends Serializable {
  /**
   * The name that identifies this process.
   */
  val NAME = "overlay-relate"
}
