/*
 * Abstract spatial de-duplication step that turns one vector dataset into a new vector dataset,
 * with subclasses doing the actual de-duplication in distinctProcess. checkParams requires a
 * vector or table label and a split vector index on the input. The result schema is the input
 * schema renamed to the result name. getResultAtlasDataSet builds index metadata from the input's
 * partitioner and raw oid fields, calls distinctProcess with that schema and metadata, and then
 * attaches statistics copied from the input dataset.
 */
package com.garralin.atlas.process.vector.common.overlay.distinct

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager.{DataType, _}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * 图斑空间去重处理类
 */
abstract class DistinctProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T],
                                                  dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * Both arguments are ignored: the result's statistics are a copy of the input dataset's
   * statistics metadata.
   */
  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): java.util.Map[String, Filter] = {
    //统计信息复制自基础数据的统计信息
    AtlasVectorStatistic.copy(atlasVectorDataSet.getStatisticMetadata)
  }

  /**
   * The result is always marked split, and it gets two oid entries that both take the input's raw
   * oid field names, tagged -1 for RAW_OID and 0 for UNION_OID.
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    val indexMeta = atlasVectorDataSet.getAtlasIndex().asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata()

    val partitioner = indexMeta.partitioner.copy()

    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    //原始Oid
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, indexMeta.getRawOid().get._2))
    //融合Oid
    oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, indexMeta.getRawOid().get._2))

    AtlasVectorIndexMetadata(isSplit = true, oidFieldMap.toMap, partitioner)
  }

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // A missing label, or a label without DATA_TYPE, is rejected just like any other type; for
    // example Some(Map(DATA_TYPE -> TABLE)) passes, while None throws.
    if (dataLabel.isEmpty || !dataLabel.get.get(DATA_TYPE).exists(dt => DataType.VECTOR == dt || DataType.TABLE == dt)) {
      throw NotSupportException("不支持非空间图层进行图斑去重操作！")
    }
    if (atlasVectorDataSet.getAtlasIndex() == null) {
      throw NotFoundException("没有找到基础图层的数据分区信息!")
    }
    // The cast fails with ClassCastException if the input's index is not an AtlasVectorIndex.
    val atlasVectorIndex = atlasVectorDataSet.getAtlasIndex().asInstanceOf[AtlasVectorIndex[_, _]]
    val atlasVectorIndexMetadata = atlasVectorIndex.getIndexMetadata()
    if (!atlasVectorIndexMetadata.isSplit) {
      throw NotSupportException("数据分区时必须进行切分!")
    }
  }

  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    //返回元数据
    AtlasVectorSchemas.decode(resultName, AtlasVectorSchemas.encode(atlasVectorDataSet.getAtlasSchema().asInstanceOf[AtlasVectorSchema]))
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]
    val resultIndexMetadata = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val atlasDataSet = distinctProcess[RQ, RR, RT](resultVectorSchema, resultIndexMetadata)

    // The dataset returned by distinctProcess must also be an AtlasVectorStatistic, or this cast
    // throws; its statistics are set only after de-duplication returns.
    atlasDataSet.asInstanceOf[AtlasVectorStatistic]
      .setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))

    atlasDataSet
  }

  //去重处理
  protected def distinctProcess[RQ, RR, RT: ClassTag](schema: AtlasVectorSchema, value: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * Reports that the result is a new dataset, separate from the input.
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * The result is labelled VECTOR even when the input was labelled TABLE.
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(DATA_TYPE -> DataType.VECTOR))
}

object DistinctProcess extends Serializable {
  /**
   * AtlasProcessDistinctParams.canProcess compares this name with the request's PROCESS_NAME.
   */
  val NAME = "overlay-distinct"
}
