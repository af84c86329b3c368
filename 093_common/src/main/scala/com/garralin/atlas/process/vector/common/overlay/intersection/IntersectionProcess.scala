/*
 * Abstract two-input vector intersection whose subclasses supply index creation and the actual
 * intersection. Checking comes first: both inputs must be labelled vector or table, and the
 * field-suffix settings must pass validation. Building the result schema merges both feature types
 * and stores the resulting field-index mapping in binaryFieldIndex, which index-metadata
 * generation later reads, so the schema must be built before the dataset. Building the dataset
 * requires both inputs to have indexes with partitioners, then runs the subclass hooks and
 * attaches a range statistic equal to the intersection of the input extents.
 */
package com.garralin.atlas.process.vector.common.overlay.intersection

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.{BinaryFieldIndex, RichSimpleFeatureType}
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * 矢量相交分析
 */
abstract class IntersectionProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasVectorDataSet[Q1, R1, T1],
                                                            leftDataLabel: Option[Map[String, String]],
                                                            rightDataSet: AtlasVectorDataSet[Q2, R2, T2],
                                                            rightDataLabel: Option[Map[String, String]])
  extends AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet, leftDataLabel, rightDataSet, rightDataLabel)
    with AtlasVectorStatisticProcess with AtlasVectorProcess {

  /**
   * Null until getResultAtlasSchema runs; getAtlasVectorIndexMetadata dereferences it, so calling
   * that first would fail.
   */
  var binaryFieldIndex: BinaryFieldIndex = _

  /**
   * 1.检测数据集是否符合要求
   * 2.检测参数是否正确
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    // A missing label map and a label map without a data type are rejected like any type other
    // than vector or table.
    if (!leftDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists {
      case DataManager.DataType.VECTOR | DataManager.DataType.TABLE => true
      case _ => false
    })) {
      val leftMsg = "不支持非空间图层进行叠加计算！"
      throw new NotSupportException(leftMsg)
    }
    if (!rightDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists {
      case DataManager.DataType.VECTOR | DataManager.DataType.TABLE => true
      case _ => false
    })) {
      val rightMsg = "不支持非空间图层进行叠加计算！"
      throw new NotSupportException(rightMsg)
    }
    // Validates the suffix parameters against both inputs' fields before any schema is built.
    AtlasOverlayUtils.verifyBinaryFieldWithSuffix(leftDataSet, rightDataSet, params)
  }

  /**
   * 得到结果数据集的sft
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // The field-index mapping is kept for renaming the left and right oid and index fields in
    // getAtlasVectorIndexMetadata.
    val (bfi, sft) = AtlasOverlayUtils.getBinaryFieldWithSuffix(leftDataSet, rightDataSet, params, resultName.localName)
    binaryFieldIndex = bfi
    val avs = new AtlasVectorSchema(resultName)
    avs.setSimpleFeatureType(sft)
    // The schema passed through getDuplicate is returned, not avs itself.
    AtlasVectorSchemaUtils.getDuplicate(avs, resultName)
  }

  /**
   * 得到结果数据集
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Checked before the casts below so that a missing index reports a clear error instead of
    // failing on null.
    if (leftDataSet.getAtlasIndex == null || rightDataSet.getAtlasIndex == null) {
      throw new NotFoundException(s"数据集不是全部存在索引信息!")
    }
    val leftAtlasIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    val rightAtlasIndex = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    if (leftAtlasIndex.getIndexMetadata == null
      || leftAtlasIndex.getIndexMetadata.partitioner == null
      || rightAtlasIndex.getIndexMetadata == null
      || rightAtlasIndex.getIndexMetadata.partitioner == null) {
      throw new NotFoundException("无法找到数据集分区器!")
    }
    // Index creation runs before metadata and intersection, which both depend on the inputs'
    // indexes.
    createIndexIfNeed(params)
    val indexMeta = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultDataSet = intersection[RQ, RR, RT](resultSchema.asInstanceOf[AtlasVectorSchema], params, indexMeta)
    val statisticMeta = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    // The statistic is attached after the subclass has produced the dataset.
    resultDataSet.setStaticMetadata(statisticMeta)
    resultDataSet
  }

  def createIndexIfNeed(params: Map[String, String]): Unit

  def intersection[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema,
                                         params: Map[String, String],
                                         indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * 获得结果数据统计信息 (结果范围是输入范围的交集）
   */
  override def getResultStatisticMeta(params: Map[String, String], resultSchema: SimpleFeatureType): java.util.Map[String, Filter] = {
    // With neither extent present no range is set; with one present it is used as is; with both
    // present their geometric intersection is used.
    val leftBoundary = leftDataSet.getRangeStat
    val rightBoundary = rightDataSet.getRangeStat

    val atlasVectorStatistic = new AtlasVectorStatistic()
    if (leftBoundary.isEmpty) {
      if (rightBoundary.isDefined) {
        atlasVectorStatistic.setRangeStat(RichSimpleFeatureType(resultSchema).getGeomField, rightBoundary.get)
      }
    } else {
      if (rightBoundary.isEmpty) {
        atlasVectorStatistic.setRangeStat(RichSimpleFeatureType(resultSchema).getGeomField, leftBoundary.get)
      } else {
        // The precision model comes from the left input's coordinate system only.
        val intersection = AtlasOverlayOp.intersection(
          leftBoundary.get,
          rightBoundary.get,
          CrsUtils.getResultPrecisionModel(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCoordinateReferenceSystem))
        atlasVectorStatistic.setRangeStat(RichSimpleFeatureType(resultSchema).getGeomField, intersection)
      }
    }
    atlasVectorStatistic.getStatisticMetadata
  }

  // 生成结果数据集的索引元数据
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    val leftSft = leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val rightSft = rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val leftVectorIndexMeta = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val rightVectorIndexMeta = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata

    // The result counts as split when either input is split.
    val isSplit = leftVectorIndexMeta.isSplit || rightVectorIndexMeta.isSplit
    val rawOids = new mutable.ArrayBuffer[String]()
    val indexFields = new mutable.ArrayBuffer[String]()
    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    // Option.get throws if either input's metadata lacks raw oid or index field entries.
    val leftVectorFields = leftVectorIndexMeta.getRawOid.get._2
    val rightVectorFields = rightVectorIndexMeta.getRawOid.get._2

    val leftIndexFields = leftVectorIndexMeta.getIndexField.get
    val rightIndexFields = rightVectorIndexMeta.getIndexField.get

    for (i <- leftVectorFields.indices) {
      // Left names come first, then right names; each name is mapped into the result schema
      // through its own side's field index, so two inputs that both have an oid field contribute
      // two entries.
      rawOids.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftVectorFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }

    for (i <- leftIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(leftSft, leftIndexFields(i), resultSft, binaryFieldIndex.lFieldIndex))
    }

    for (i <- rightVectorFields.indices) {
      rawOids.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightVectorFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }

    for (i <- rightIndexFields.indices) {
      indexFields.append(AtlasOverlayUtils.getNewFieldName(rightSft, rightIndexFields(i), resultSft, binaryFieldIndex.rFieldIndex))
    }

    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, rawOids.toArray))
    oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, indexFields.toArray))

    // A split result records the raw oids as union oids. An unsplit result records them as
    // duplicate oids, but only when neither input has union oids. Otherwise the union and
    // duplicate kinds would be mixed, which is rejected.
    if (isSplit) {
      oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, rawOids.toArray))
    } else if (leftVectorIndexMeta.getUnionOid.isEmpty && rightVectorIndexMeta.getUnionOid.isEmpty) {
      oidFieldMap.put(AtlasVectorIndex.DUPLICATE_OID, (0, rawOids.toArray))
    } else {
      val unionMsg = "不支持混合的修复类型，数据中既存在union的字段又存在重复字段!"
      throw new NotSupportException(unionMsg)
    }

    // The right input's partitioner is only checked for presence; the result reuses a copy of the
    // left one.
    val partitioner = leftVectorIndexMeta.partitioner.copy()
    AtlasVectorIndexMetadata(
      isSplit,
      oidFieldMap.toMap,
      partitioner)
  }

  override def generalLabels: Option[Map[String, String]] = {
    // Inputs labelled as tables still yield a result labelled vector.
    Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))
  }

  override def isCreateNewDataSet: Boolean = true
}

object IntersectionProcess {
  /**
   * Compared against the process name in AtlasProcessIntersectionParams.canProcess.
   */
  val NAME = "intersection"
}
