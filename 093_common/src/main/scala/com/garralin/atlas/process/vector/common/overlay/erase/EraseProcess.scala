/*
 * Base class for an erase overlay between two vector datasets, where the result takes its schema,
 * partitioning and statistics from the left layer. checkParams rejects inputs that are not vector
 * or table layers, and also rejects a left layer without a split index. getResultAtlasDataSet
 * requires both datasets to have an index and a partitioner. It then calls createRightIndexIfNeed,
 * builds the result index metadata, calls the subclass's erase and attaches the copied statistics.
 * Subclasses supply only the right-index preparation and the erase itself.
 */
package com.garralin.atlas.process.vector.common.overlay.erase

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.common.manager.DataManager.DataType
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import java.{util => ju}
import scala.collection.mutable
import scala.reflect.ClassTag

abstract class EraseProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                            leftDataLabel: Option[Map[String, String]],
                                            rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                            rightDataLabel: Option[Map[String, String]])
  extends AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel)
    with AtlasVectorStatisticProcess
    with AtlasVectorProcess {

  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // A missing label map or a missing data type key fails here just like an unsupported type,
    // because exists yields false for None.
    if (!leftDataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataType.VECTOR == dt || DataType.TABLE == dt))) {
      val msg = "不支持非空间图层进行擦除计算！"
      throw NotSupportException(msg)
    }
    if (!rightDataLabel.exists(_.get(DataManager.DATA_TYPE).exists(dt => DataType.VECTOR == dt || DataType.TABLE == dt))) {
      val msg = "不支持非空间图层进行擦除计算！"
      throw NotSupportException(msg)
    }

    if (leftDataSet.getAtlasIndex == null) {
      val msg = "没有找到基础图层的数据分区信息!"
      throw NotFoundException(msg)
    }

    // The cast assumes the left index is a vector index; any other index type raises
    // ClassCastException.
    val atlasVectorIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    val atlasVectorIndexMetadata = atlasVectorIndex.getIndexMetadata
    // The left index must have been built with splitting enabled, matching the isSplit=true that
    // getAtlasVectorIndexMetadata writes for the result.
    if (!atlasVectorIndexMetadata.isSplit) {
      val msg = "数据分区时必须进行切分!"
      throw NotSupportException(msg)
    }
  }

  override def getResultStatisticMeta(params: Map[String, String], sft: SimpleFeatureType): ju.Map[String, Filter] = {
    // Only the left dataset's statistic filters are carried over; the right dataset's statistics
    // are not merged.
    AtlasVectorStatistic.copy(leftDataSet.getStatisticMetadata)
  }

  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    val leftVectorIndexMeta = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata

    // A copy of the left partitioner is used, so the result is partitioned the same way as the
    // left layer.
    val partitioner: SpatialVectorPartitioner = leftVectorIndexMeta.partitioner.copy()

    //带有oid字段的都假设与输入图层一致
    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    // getRawOid.get throws NoSuchElementException if the left metadata has no raw oid. Both
    // entries reuse the same field array and differ only in the leading number.
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, leftVectorIndexMeta.getRawOid.get._2))
    oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, leftVectorIndexMeta.getRawOid.get._2))

    AtlasVectorIndexMetadata(
      isSplit=true,
      oidFieldMap.toMap,
      partitioner
    )
  }

  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    val avs = new AtlasVectorSchema(resultName)
    // The result keeps the left layer's feature type, so erased features carry the left attributes
    // only.
    val sft = leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    avs.setSimpleFeatureType(sft)
    AtlasVectorSchemaUtils.getDuplicate(avs, resultName)
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema,
                                                           params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {

    if (leftDataSet.getAtlasIndex != null && rightDataSet.getAtlasIndex != null) {
      val leftAtlasIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q1, RR]]
      // The right index is cast with the result's RR type parameter, so both sides are treated as
      // sharing that type.
      val rightAtlasIndex = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[Q2, RR]]

      if (leftAtlasIndex.getIndexMetadata == null ||
        leftAtlasIndex.getIndexMetadata.partitioner == null ||
        rightAtlasIndex.getIndexMetadata == null ||
        rightAtlasIndex.getIndexMetadata.partitioner == null) {
        val msg = "无法找到数据集分区器!"
        throw NotFoundException(msg)
      }

      //生成right图层索引
      createRightIndexIfNeed(params)

      val indexMeta = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
      val resultDataSet = erase[RQ,RR,RT](resultSchema.asInstanceOf[AtlasVectorSchema], params, indexMeta)
      val statisticMeta = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
      // Assumes the dataset returned by erase also implements AtlasVectorStatistic; otherwise the
      // cast throws ClassCastException.
      resultDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(statisticMeta)
      resultDataSet
    } else {
      val msg = "数据集不是全部存在索引信息!"
      throw NotFoundException(msg)
    }
  }

  /**
   * Subclass hook that builds the right layer's index when needed, called once per
   * getResultAtlasDataSet call.
   */
  def createRightIndexIfNeed(params: Map[String, String]): Unit

  /**
   * Subclass hook that performs the geometric erase using the prepared schema and index metadata.
   */
  def erase[RQ, RR, RT: ClassTag](atlasVectorSchema: AtlasVectorSchema,
                                  params: Map[String, String],
                                  indexMeta: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  override def generalLabels: Option[Map[String, String]] = {
    // The result is always labelled VECTOR, even when an input was labelled TABLE.
    Some(Map(DataManager.DATA_TYPE -> DataType.VECTOR))
  }

  override def isCreateNewDataSet: Boolean = true
}

object EraseProcess extends Serializable {
  /**
   * Process name constant for this operation.
   */
  val NAME = "erase"
}
