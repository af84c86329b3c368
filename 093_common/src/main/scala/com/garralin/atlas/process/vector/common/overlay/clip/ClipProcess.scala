/*
 * Clips one vector or table dataset by another and describes the result's schema, index metadata
 * and range statistics. checkParams rejects inputs whose labels are not vector or table.
 * getResultAtlasSchema either copies the left schema (split case) or appends the right dataset's
 * raw OID fields; in the second case it also fills binaryFieldIndex. getAtlasVectorIndexMetadata
 * reads that field, so in the non-split case it needs the schema to be built first.
 * getResultAtlasDataSet checks indexes and partitioners, then calls the abstract
 * createLeftIndexIfNeed and clip and attaches a range statistic.
 */
package com.garralin.atlas.process.vector.common.overlay.clip

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.common.utils.StringUtils
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.{BinaryFieldIndex, _}
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic._
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.process.common.binary.AbstractAtlasBinaryProcess
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter

import java.util
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag
import scala.collection.JavaConverters._

object ClipProcess extends Serializable {
  /**
   * Process name under which this operation is registered.
   */
  val NAME = "clip"
}

/**
 * Subclasses supply the actual index preparation and clipping; this class supplies the schema,
 * index metadata and statistics that surround it.
 */
abstract class ClipProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet:AtlasVectorDataSet[Q1,R1,T1]
                                                                                                  ,leftDataLabel:Option[Map[String,String]]
                                                                                                  , rightDataSet:AtlasVectorDataSet[Q2,R2,T2]
                                                                                                  , rightDataLabel:Option[Map[String,String]] )
  extends AbstractAtlasBinaryProcess[Q1,R1,T1,Q2,R2,T2](leftDataSet,leftDataLabel, rightDataSet, rightDataLabel)
  with AtlasVectorStatisticProcess
  with AtlasVectorProcess {

  /**
   * Maps left and right attribute positions into the result schema. It is assigned only in the
   * non-split branch of getResultAtlasSchema and stays null otherwise.
   */
  var binaryFieldIndex:BinaryFieldIndex = _

  /**
   * A label passes only when it exists, has a DATA_TYPE key and that value is VECTOR or TABLE. A
   * None label or a missing key throws NotSupportException.
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    if (!leftDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt ||
      DataManager.DataType.TABLE == dt))) {
      throw NotSupportException("不支持非空间图层进行裁切计算！")
    }

    if (!rightDataLabel.exists(m => m.get(DataManager.DATA_TYPE).exists(dt => DataManager.DataType.VECTOR == dt ||
      DataManager.DataType.TABLE == dt))) {
      throw NotSupportException("不支持非空间图层进行裁切计算！")
    }
  }

  /**
   * The split flag comes from either input's index metadata, so it matches
   * getAtlasVectorIndexMetadata.
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    //仅保留左侧要素，属性添加右侧要素属性
    if (isSplit) {
      //要素在裁切边界处被切开，复制左侧图层结构
      val avs = new AtlasVectorSchema(resultName)
      val leftSchema = leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
      avs.setSimpleFeatureType(leftSchema)

      // Takes the duplicate of the copied schema under resultName rather than the schema itself.
      AtlasVectorSchemaUtils.getDuplicate(avs, resultName)
    } else {
      //要素完整全部取出，拓扑完整，因此需要添加右侧的OID
      val leftFields = leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName)
      val rightSchema = rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]

      //添加索引字段（原始字段rawOid）
      val appendFields:Array[String] = getRightRawOid
      val appendFieldDesc = appendFields.map(rightSchema.getDescriptor(_))
      // Each right OID position is paired with a new slot after the left fields. For example, with
      // 5 left fields and a right raw OID at right index 2, the result is Map(2 -> 5).
      val appendFieldIndexMap = appendFields.map(rightSchema.indexOf(_))
        .zip(leftFields.length until (leftFields.length + appendFields.length)).toMap

      val leftIndex = leftFields.indices.toArray
      // Every right attribute that is not appended gets -1. With 4 right attributes, the example
      // above gives Array(-1, -1, 5, -1).
      val rightIndex = (0 until rightSchema.getAttributeCount)
        .map(i => if (appendFieldIndexMap.contains(i)) appendFieldIndexMap(i) else -1).toArray
      binaryFieldIndex = BinaryFieldIndex(leftIndex, rightIndex)

      // The appended names are passed through getUniqueStringFromSeq with the left field names, so
      // a stored name can differ from the right field's. getNewFieldName later resolves it through
      // rFieldIndex.
      val nAppendFields = appendFields.map(af => StringUtils.getUniqueStringFromSeq(af, leftFields))
      val appendFieldMap = nAppendFields.zip(appendFieldDesc.map(_.getType.getBinding))
      AtlasVectorSchemaUtils.addField(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema],
        resultName,
        appendFieldMap)
    }
  }

  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    // Both datasets need an index, because the partitioner and OID metadata below are read from
    // it.
    if (leftDataSet.getAtlasIndex == null || rightDataSet.getAtlasIndex == null) {
      throw NotFoundException("数据集不是全部存在索引信息!")
    }

    val leftAtlasIndex = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    val rightAtlasIndex = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
    if (leftAtlasIndex.getIndexMetadata == null || leftAtlasIndex.getIndexMetadata.partitioner == null ||
      rightAtlasIndex.getIndexMetadata == null || rightAtlasIndex.getIndexMetadata.partitioner == null) {
      throw NotFoundException("无法找到数据集分区器!")
    }

    // The left index is prepared before the metadata and the clip itself are computed.
    createLeftIndexIfNeed(params)
    val indexMeta = getAtlasVectorIndexMetadata(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    val resultDataSet = clip[RQ, RR, RT](resultSchema.asInstanceOf[AtlasVectorSchema], params, indexMeta)
    val statisticMeta = getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema])
    // The result is cast to AtlasVectorStatistic, so the dataset that clip returns must implement
    // it.
    resultDataSet.asInstanceOf[AtlasVectorStatistic].setStaticMetadata(statisticMeta)

    resultDataSet
  }

  def createLeftIndexIfNeed(params: Map[String, String]): Unit

  def clip[RQ, RR, RT: ClassTag](resultSchema: AtlasVectorSchema, params: Map[String, String], indexMetadata: AtlasVectorIndexMetadata): AtlasVectorDataSet[RQ, RR, RT]

  /**
   * Any input without a range statistic is skipped. If only one side has a range, that range is
   * used. If both have one, their intersection is used, with the precision model of the left CRS.
   * If neither has one, no range is set.
   */
  override def getResultStatisticMeta(params: Map[String, String], resultSchema: SimpleFeatureType): util.Map[String, Filter] = {
    //计算左侧和右侧的外范围
    val leftBoundary = leftDataSet.getRangeStat
    val rightBoundary = rightDataSet.getRangeStat

    val atlasVectorStatistic = new AtlasVectorStatistic()
    if(leftBoundary.isEmpty){
      if(rightBoundary.isDefined){
        atlasVectorStatistic
          .setRangeStat(resultSchema.getGeomField,
            rightBoundary.get)
      }
    }
    else{
      if(rightBoundary.isEmpty){
        atlasVectorStatistic
          .setRangeStat(resultSchema.getGeomField,
            leftBoundary.get)
      } else {
        //计算左侧和右侧的相交范围
        val intersection = AtlasOverlayOp.intersection(leftBoundary.get,
          rightBoundary.get,
          CrsUtils.getResultPrecisionModel(leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCoordinateReferenceSystem))
        atlasVectorStatistic
          .setRangeStat(resultSchema.getGeomField, intersection)
      }
    }

    atlasVectorStatistic.getStatisticMetadata
  }

  /**
   * The partitioner is copied from the left index, so the result keeps the left partitioning
   * without sharing its instance.
   */
  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata = {
    val leftVectorIndexMeta = leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val rightVectorIndexMeta = rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata
    val isSplit = leftVectorIndexMeta.isSplit || rightVectorIndexMeta.isSplit
    val partitioner = leftVectorIndexMeta.partitioner.copy()

    val oidFieldMap = new scala.collection.mutable.HashMap[String, (Int, Array[String])]()

    //索引字段、原始OID字段直接保留下来
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, leftVectorIndexMeta.getRawOid.get._2))
    oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, leftVectorIndexMeta.getIndexField.get))
    //被切开的面，无需保留去重OID
    if (isSplit) {
      oidFieldMap.put(AtlasVectorIndex.UNION_OID, (0, leftVectorIndexMeta.getRawOid.get._2))
    } else {
      //未被切开的面，保留原始和去重字段
      val duplicateOid: ArrayBuffer[String] = ArrayBuffer[String]()

      val rightSchema = rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
      // Converts a right-side field name to its name in the result schema. It needs
      // binaryFieldIndex, which is set by getResultAtlasSchema in this same non-split case.
      val newFieldName = (rawField:String)=>AtlasOverlayUtils.getNewFieldName(rightSchema,rawField, resultSft, binaryFieldIndex.rFieldIndex)
      // The duplicate OID list is built from the left side first, then the right side. Each side
      // contributes its duplicate OID when present and its raw OID otherwise. For example, left
      // raw ["oid"] plus right raw ["id"] gives ["oid", renamed "id"].
      if (leftVectorIndexMeta.getDuplicateOid.isEmpty) {
        duplicateOid ++= leftVectorIndexMeta.getRawOid.get._2
      } else {
        duplicateOid ++= leftVectorIndexMeta.getDuplicateOid.get._2
      }

      if (rightVectorIndexMeta.getDuplicateOid.isEmpty) {
        val rightRawOid = rightVectorIndexMeta.getRawOid.get._2.map(newFieldName(_))
        duplicateOid ++= rightRawOid
      } else {
        duplicateOid ++= rightVectorIndexMeta.getDuplicateOid.get._2.map(newFieldName(_))
      }

      oidFieldMap.put(AtlasVectorIndex.DUPLICATE_OID, (0, duplicateOid.toArray))
      // The union OID is the left raw OID, tagged 1 here instead of 0 as in the split branch.
      oidFieldMap.put(AtlasVectorIndex.UNION_OID, (1, leftVectorIndexMeta.getRawOid.get._2))
    }

    new AtlasVectorIndexMetadata(isSplit,
      oidFieldMap.toMap,
      partitioner
    )
  }

  /**
   * True when either input index is marked split. It drives both the schema choice and the
   * metadata branch.
   */
  def isSplit: Boolean = {
    leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit ||
      rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit
  }

  /**
   * Throws if the right index metadata has no raw OID entry.
   */
  def getRightRawOid:Array[String] ={
    rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2
  }

  /**
   * The result is always labeled VECTOR, even when an input was labeled TABLE.
   */
  override def generalLabels: Option[Map[String, String]] = {
    Some(Map(DataManager.DATA_TYPE -> DataManager.DataType.VECTOR))
  }

  override def isCreateNewDataSet: Boolean = true
}
