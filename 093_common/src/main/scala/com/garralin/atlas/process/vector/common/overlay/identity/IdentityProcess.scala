/*
 * Defines the common flow of a vector identity overlay between a left and a right layer, leaving
 * the right-side spatial index build and the overlay itself to subclasses. checkParams requires
 * both layers to carry a VECTOR or TABLE data type label and the left layer's index metadata to be
 * marked split. getResultAtlasSchema merges the two feature types and stores the field mapping in
 * binaryFieldIndex, which getAtlasVectorIndexMetadata reads later, so the schema must be built
 * before the result data set. getResultAtlasDataSet then builds the right index, runs identity and
 * attaches statistics copied from the left layer.
 */
package com.garralin.atlas.process.vector.common.overlay.identity

import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.feature.sft.BinaryFieldIndex
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import java.util
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

abstract class IdentityProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                        leftDataLabel: Option[Map[String, String]],
                                                        rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                        rightDataLabel: Option[Map[String, String]])
  extends AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel)
    with AtlasVectorStatisticProcess
    with AtlasVectorProcess {

  /**
   * Mapping from left and right input fields into the merged schema. It stays null until
   * getResultAtlasSchema runs, and getAtlasVectorIndexMetadata dereferences it whenever either
   * layer has oid or index fields.
   */
  var binaryFieldIndex: BinaryFieldIndex = _

  /**
   * 校验数据是否合法
   *
   * @param params     算子参数
   * @param resultName 结果数据名称
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    //矢量数据and不是空间结构数据
    if (!leftDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists(m => m == DataManager.DataType.VECTOR || m == DataManager.DataType.TABLE))) {
      // Reached when the left label is None, lacks DATA_TYPE, or holds a type other than VECTOR or
      // TABLE.
      val msg = "不支持非空间图层进行标识计算！"
      throw new NotSupportException(msg)
    }

    //矢量数据and不是空间结构数据
    if (!rightDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists(m => m == DataManager.DataType.VECTOR || m == DataManager.DataType.TABLE))) {
      // Same rule for the right layer. The left check runs first, so when both layers are invalid
      // the error comes from the left one.
      val msg = "不支持非空间图层进行标识计算！"
      throw new NotSupportException(msg)
    }

    // Only the left layer must have split index metadata here; the right layer's index and
    // partitioner are checked later, in getResultAtlasDataSet.
    if (leftDataSet.getAtlasIndex == null ||
      leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata == null ||
      !leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit) {
      //要求：左图层必须存在分区器，且在调用Overlay之前需要手动进行数据切分
      val msg = s"左图层必须经过数据分区，且必须按照分区网格进行切分!"
      throw new NotSupportException(msg)
    } else {
      // Field and suffix checks run only after the left layer passes the split check.
      AtlasOverlayUtils.verifyBinaryFieldWithSuffix(leftDataSet, rightDataSet, params)
    }
  }

  /**
   * 矢量标识分析结果元数据信息
   *
   * @param params     算子参数
   * @param resultName 结果数据名称
   * @return
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // Yields the field mapping together with the merged feature type named after the result's
    // local name; the mapping is kept for building the index metadata later.
    var (bfi, sft) = AtlasOverlayUtils.getBinaryFieldWithSuffix(leftDataSet, rightDataSet, params, resultName.localName)
    binaryFieldIndex = bfi

    val avs = new AtlasVectorSchema(resultName)
    avs.setSimpleFeatureType(sft)

    AtlasVectorSchemaUtils.getDuplicate(avs, resultName)
  }

  /**
   * 矢量标识分析结果数据集
   *
   * @param resultSchema 结果元数据
   * @param params       算子参数
   * @return
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Both layers need index metadata with a partitioner, since getAtlasVectorIndexMetadata reads
    // both layers' metadata and copies the left partitioner.
    if (leftDataSet.getAtlasIndex == null || rightDataSet.getAtlasIndex == null) {
      val msg = s"数据集不是全部存在索引信息!"
      throw new NotFoundException(msg)
    }
    val leftAtlasIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    val rightAtlasIndex = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    if (leftAtlasIndex.getIndexMetadata == null || leftAtlasIndex.getIndexMetadata.partitioner == null ||
      rightAtlasIndex.getIndexMetadata == null || rightAtlasIndex.getIndexMetadata.partitioner == null) {
      val msg = s"无法找到数据集分区器!"
      throw new NotFoundException(msg)
    }

    //右图层进行空间索引构建
    createRightIndexIfNeed(params)

    // The index metadata is derived before the overlay runs and is handed to identity; deriving it
    // reads binaryFieldIndex, which must already be set.
    val indexMeta = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultDataSet = identity[RQ, RR, RT](resultSchema.asInstanceOf[AtlasVectorSchema], params, indexMeta)

    val statisticMeta = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    // The result is cast to AtlasVectorStatistic, so a subclass's identity must return a data set
    // implementing it, or a ClassCastException is thrown.
    resultDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(statisticMeta)

    resultDataSet
  }

  /**
   * Subclass hook, called after the index checks and before identity, to build a spatial index on
   * the right layer when one is needed.
   */
  def createRightIndexIfNeed(params: Map[String, String]): Unit

  /**
   * Subclass hook that performs the overlay into a data set with the given merged schema and
   * partition metadata.
   */
  def identity[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema, params: Map[String, String], indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * 获取结果矢量数据集统计元数据
   *
   * @param params       算子参数
   * @param resultSchema 结果图层字段元数据(含有统计字段)
   * @return 需要统计的字段集合
   */
  override def getResultStatisticMeta(params: Map[String, String],
                                      resultSchema: SimpleFeatureType): util.Map[String, Filter] = {
    // Statistic filters come only from the left layer's metadata; the right layer's statistics are
    // not carried over.
    AtlasVectorStatistic.copy(leftDataSet.getStatisticMetadata)
  }

  /**
   * 结果数据是否创建数据集
   *
   * @return
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * 生成结果图层分区信息
   *
   * @param params    算子参数
   * @param resultSft 结果图层字段元数据
   * @return 分区信息
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    val leftSft = leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val rightSft = rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]

    //左右图层分区信息
    val leftVectorIndexMeta = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val rightVectorIndexMeta = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata

    //更新rawOid和indexField
    val rawOids = new ArrayBuffer[String]()
    val indexFields = new ArrayBuffer[String]()
    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()

    // Option.get throws if either layer's metadata lacks a raw oid or index field entry, so both
    // inputs must carry them.
    val leftOidFields = leftVectorIndexMeta.getRawOid.get._2
    val rightOidFields = rightVectorIndexMeta.getRawOid.get._2
    val leftIndexFields = leftVectorIndexMeta.getIndexField.get
    val rightIndexFields = rightVectorIndexMeta.getIndexField.get

    // Left fields are appended first, then right fields, each mapped to its name in the merged
    // schema through its own side's field index. With left oid fields [a] and right oid fields
    // [b], rawOids ends as the new name of a followed by the new name of b.
    for (i <- leftOidFields.indices) {
      rawOids.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftOidFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }

    for (i <- leftIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftIndexFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }

    for (i <- rightOidFields.indices) {
      rawOids.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightOidFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }

    for (i <- rightIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightIndexFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }

    // RAW_OID and INDEX_FIELD are stored with -1, and UNION_OID with 0; the union oid reuses the
    // same combined raw oid names.
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, rawOids.toArray))
    oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, indexFields.toArray))
    oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, rawOids.toArray))

    // The result takes a copy of the left layer's partitioner, so its partition layout follows the
    // left layer.
    val partitioner = leftVectorIndexMeta.partitioner.copy()
    AtlasVectorIndexMetadata(
      true,
      oidFieldMap.toMap,
      partitioner
    )
  }

  /**
   * 一般标签
   *
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(
    DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
  ))
}

object IdentityProcess {
  /**
   * Value that AtlasProcessIdentityParams.canProcess compares against the PROCESS_NAME parameter.
   */
  val NAME = "identity"
}
