/*
 * Provides the shared frame for connected-components analysis over a vector dataset. checkParams
 * validates the input's data-type label, refuses partitioned indexes and settles the name of the
 * output column. getResultAtlasSchema appends that column as a Long after the source attributes,
 * and getResultAtlasDataSet builds the result through the abstract getResultIndex and
 * connectedComponentsProcess hooks. The settled column name is held in the mutable
 * nConnectedField, so checkParams has to run before the result schema is built. Results carry a
 * copy of the source statistics and are labelled as vector data.
 */
package com.garralin.atlas.process.vector.common.graphx

import com.garralin.atlas.common.error.{NoExpectException, NotSupportException}
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.graphx.AtlasProcessConnectedComponentsParams.RichConnectedComponentsParams
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

/**
 * 图层数据连通性分析
 */
abstract class VectorDataSetConnectedComponentsProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                                          dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess
    with AtlasVectorProcess {

  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    // The source's statistic metadata is copied rather than shared.
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  /**
   * The result index metadata is fixed and ignores both params and the result schema.
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    AtlasVectorIndexMetadata(false, Map())
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // This passes only when dataLabel is present and its DATA_TYPE entry is VECTOR or TABLE. A
    // missing label map or a missing key throws NotSupportException as well.
    if (!dataLabel.exists(labels => labels.get(DataManager.DATA_TYPE).exists(dt => dt == DataManager.DataType.VECTOR || dt == DataManager.DataType.TABLE)))
      throw NotSupportException("不支持非空间图层进行连通性分析！")

    val connectedField = params.getConnectedField
    // An index whose metadata has a partitioner is refused with NoExpectException. A dataset
    // without an index skips this check.
    if (atlasVectorDataSet.getAtlasIndex() != null) {
      val atlasVectorIndex = atlasVectorDataSet.getAtlasIndex().asInstanceOf[AtlasVectorIndex[Q, R]]
      if (atlasVectorIndex != null && atlasVectorIndex.getIndexMetadata().partitioner != null)
        throw NoExpectException("不支持已分区数据!")
    }

    val fieldNames = _getFieldNames
    // The requested name is passed to getUniqueStringFromSeq together with the existing field
    // names. Whatever that call returns becomes the column name used by getResultAtlasSchema.
    nConnectedField = StringUtils.getUniqueStringFromSeq(connectedField, fieldNames)
  }

  /**
   * Subclass hook that supplies the source field names checked against the requested connected
   * field.
   */
  def _getFieldNames: Array[String]

  /**
   * This stays null until checkParams assigns it, so reading it earlier would give the new column
   * a null name.
   */
  var nConnectedField: String = _

  override def getResultAtlasSchema(params: Map[String, String],
                                    resultName: AtlasDataName): AtlasSchema = {
    val avs = atlasVectorDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema]
    // The column is inserted at position getAttributeCount(), after the last attribute. With 5
    // attributes, the new Long column becomes index 5.
    AtlasVectorSchemaUtils.insertFields(avs, resultName, avs.getAttributeCount(), Seq[(String, Class[_])]((nConnectedField, classOf[java.lang.Long])))
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val resultIndexMetadata = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = getResultIndex[RQ, RR](resultIndexMetadata)

    val atlasDataSet = connectedComponentsProcess[RQ, RR, RT](resultVectorSchema, resultIndex)
    // The dataset returned by connectedComponentsProcess must also be an AtlasVectorStatistic, or
    // this cast throws ClassCastException.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  protected def connectedComponentsProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema,
                                                                 value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT]

  override def isCreateNewDataSet: Boolean = true

  override def generalLabels: Option[Map[String, String]] =
    Some(Map[String, String](DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))
}

object VectorDataSetConnectedComponentsProcess extends Serializable {
  val NAME = "connected-components"
}
