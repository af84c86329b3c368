/*
 * Builds a new vector dataset that adds an OID column to the source. checkParams must run first,
 * because it fixes the column name nOidField and its type flag isLongField, which
 * getResultAtlasSchema and getAtlasVectorIndexMetadata then read. getResultAtlasDataSet chains the
 * index metadata and the subclass hooks getResultIndex and createOid, and finally copies the
 * source statistic metadata onto the result. Subclasses supply the source field names and the
 * engine-specific index and dataset construction.
 */
package com.garralin.atlas.process.vector.common.field

import java.{util => ju}

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.category.TableDS
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.field.AtlasProcessCreateOidParams._
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.reflect.ClassTag

/**
 * 生成OID 操作
 */
abstract class CreateOidProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T], dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {
  /**
   * Name of the added OID column, set in checkParams and null until then.
   */
  var nOidField: String = _
  /**
   * True when the OID column is typed java.lang.Long, otherwise it is typed String; false until
   * checkParams runs.
   */
  var isLongField: Boolean = _

  /**
   * 结果统计项
   *
   * @param params 参数
   * @param sft    结果schema
   * @return
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): ju.Map[String, Filter] = {
    // The result statistics come from the source's statistic metadata, and params and sft are not
    // used.
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  /**
   * 获取结果数据集的索引元数据
   *
   * @param params    参数
   * @param resultSft 结果schema
   * @return
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    // The result is unsplit, has no extra entries, and records the new OID column as its raw oid.
    val nIndexMetadata = AtlasVectorIndexMetadata(isSplit = false, Map())
    nIndexMetadata.setRawOid(Array(nOidField))

    //对于已分区或切分的数据, 不允许进行oid生成
    if (atlasVectorDataSet.getAtlasIndex != null) {
      // A source that is partitioned (non-null partitioner) or split is rejected, so the metadata
      // built above is returned only for plain sources.
      val atlasVectorIndex = atlasVectorDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q, R]]
      if (atlasVectorIndex!=null && atlasVectorIndex.getIndexMetadata!=null
        && (atlasVectorIndex.getIndexMetadata.partitioner!=null || atlasVectorIndex.getIndexMetadata.isSplit)) {
        throw NotSupportException("无法针对已分区或切分的数据进行oid字段创建!")
      }
    }

    nIndexMetadata
  }

  /**
   * 参数检查
   *
   * @param params     参数
   * @param resultName 结果名称
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    val oidField = params.getOidField
    val fieldNames = _getFieldNames
    // The requested name is resolved against the source field names by getUniqueStringFromSeq, and
    // the result is the name that both the schema and the index use.
    nOidField = StringUtils.getUniqueStringFromSeq(oidField, fieldNames)
    isLongField = params.isLongField
  }

  /**
   * 源数据的字段名称
   */
  def _getFieldNames:Array[String]

  /**
   * 获取结果AtlasSchema
   *
   * @param params     参数
   * @param resultName 结果名称
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // TableDS is tested first and gets an empty schema carrying only the result name; any other
    // vector source gets its own schema with the OID column inserted at position 0.
    atlasVectorDataSet match {
      case _: TableDS => new AtlasVectorSchema(resultName)
      case _: AtlasVectorDataSet[Q, R, T] =>
        val avs = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
        if (isLongField) {
          AtlasVectorSchemaUtils.insertFields(avs, resultName, 0, Seq((nOidField, classOf[java.lang.Long])))
        }
        else {
          AtlasVectorSchemaUtils.insertFields(avs, resultName, 0, Seq((nOidField, classOf[String])))
        }
    }
  }

  /**
   * 获取结果数据集元数据
   *
   * @param resultSchema 结果schema
   * @param params       运行参数
   * @return 结果数据集
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    // This repeats the partition and split check, so building a dataset from a partitioned source
    // throws here as well.
    val resultIndexMetadata = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultIndex = getResultIndex[RQ, RR](resultIndexMetadata)
    val atlasDataSet = createOid[RQ, RR, RT](resultVectorSchema, resultIndex)

    // createOid must return an object that is also an AtlasVectorStatistic, or this cast fails.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))
    atlasDataSet
  }

  protected def getResultIndex[RQ, RR](resultIndexMetadata: AtlasVectorIndexMetadata): AtlasVectorIndex[RQ, RR]

  protected def createOid[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasIndex[RQ, RR]): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * 是否创建新的数据集
   *
   * @return
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * Only the label entry keyed by DataManager.DATA_TYPE is carried over, and no labels stays None.
   */
  override def generalLabels: Option[Map[String, String]] = dataLabel.map(_.filterKeys(DataManager.DATA_TYPE==_))
}

object CreateOidProcess extends Serializable {
  val NAME: String = "create-oid"
}
