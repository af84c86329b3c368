/*
 * Runs two-layer overlay jobs (intersection, clip, union and similar) and single-layer distinct on
 * Spark vector datasets by chaining temporary layers. For overlays, intersectionRun reprojects the
 * right layer into the left CRS, decides which layers need partitioning, and adds oid and split
 * fields as needed. It then partitions, runs the binary process, and optionally restores split
 * features and adds a relation flag field. It strips the helper fields and finally unregisters
 * every temporary layer. Each step swaps the datasets held in a shared, mutable BinaryDataInfo, so
 * steps must run in this order. Every temporary layer's tag goes into one buffer, which is cleared
 * at the end or on failure.
 */
package com.garralin.atlas.process.vector.spark.common.api.simple.overlay

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NoExpectException, NotMatchException, NotSupportException}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{CollectionUtils, UUIDUtils, StringUtils => AtlasStringUtils}
import com.garralin.atlas.data.vector.common.crs.{CrsUtils, RichCRS}
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.dataset.common.manager.{AtlasDataTag, DataManager => AtlasDataManager}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.spark.utils.SimpleFeatureRDDUtils
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic.RichAtlasVectorStatistic
import com.garralin.atlas.dataset.vector.spark.manager.VectorSparkDataManager
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata, AtlasVectorSparkIndex}
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.partitioner.impl.grid.SpatialGridTreeVectorPartitionerFactory
import com.garralin.atlas.process.spark.common.api.{SparkProcessApi, SparkProcessSimpleApi}
import com.garralin.atlas.process.vector.common.crs.{AtlasProcessTransformCrsParams, TransformCrsProcess}
import com.garralin.atlas.process.vector.common.field.{AtlasProcessCreateOidParams, AtlasProcessFieldCalculatorParams, AtlasProcessFieldRemoveParams, AtlasProcessFieldRenameParams, CreateOidProcess, FieldCalculatorProcess, FieldRemoveProcess, FieldRenameProcess}
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess
import com.garralin.atlas.process.vector.common.partition.exist.SpatialExistVectorPartitionerFactory
import com.garralin.atlas.process.vector.common.restore.VectorDataSetRestoreProcess
import com.garralin.atlas.process.vector.spark.common.api.simple.{BinaryAddFields, BinaryDataInfo, BinaryPartitionInfo}
import com.garralin.atlas.process.vector.spark.field.{VectorSparkCreateOidProcess, VectorSparkFieldCalculatorProcess, VectorSparkFieldRemoveProcess, VectorSparkFieldRenameProcess}
import com.garralin.atlas.process.vector.spark.overlay.distinct.VectorSparkDistinctProcess
import com.garralin.atlas.process.vector.spark.partition.VectorSparkPartitionProcess
import com.garralin.atlas.process.vector.spark.restore.SparkDataSetRestoreProcess
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.exception.ExceptionUtils
import org.apache.spark.rdd.RDD
import org.geotools.filter.AttributeExpressionImpl
import org.geotools.filter.spatial.ContainsImpl
import org.geotools.filter.text.ecql.ECQL
import org.json4s.DefaultFormats
import org.json4s.jackson.Serialization
import org.locationtech.jts.geom._
import org.opengis.feature.simple.SimpleFeature
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

object OverlaySimpleApiUtils extends LazyLogging {

  /**
   * Split field names are this prefix plus a UUID, so each run gets a field that cannot clash with
   * user fields. Each generated name is also recorded in BinaryAddFields so it can be removed from
   * the result.
   */
  val SPLIT_NAME_PREFIX = "split_name_"

  /**
   * Values written into the relation field by calcExpression in addRelationField: 1 when both the
   * left and right oid are present, 0 when only the left oid is present, and -1 when only the
   * right oid is present.
   */
  object IdentityFlag {
    val IDENTITY_LEFT_NO_INTERSECT = 0
    val IDENTITY_RIGHT_NO_INTERSECT = -1
    val IDENTITY_INTERSECT = 1
  }

  /**
   * 检查裁切图层的投影，如果不同，投影到基础图层的坐标系上
   */
  def prepareProjectLayer(rawDataInfo: BinaryDataInfo,
                          tempDataLabel: Option[Map[String, String]]): AtlasDataTag = {
    // If the two CRSs differ, the right layer is reprojected into a temporary layer, and
    // rawDataInfo's right dataset and label are replaced in place. The method returns that layer's
    // tag, which the caller must record for cleanup. It returns null when the CRSs already match
    // and nothing was written.
    val baseDataSet = rawDataInfo.leftDataSet
    val clipDataSet = rawDataInfo.rightDataSet
    val clipLabelOpt = rawDataInfo.rightLabelOpt

    val baseSchema = baseDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val clipSchema = clipDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val baseCrs = RichSimpleFeatureType(baseSchema).getCRS
    val clipCrs = RichSimpleFeatureType(clipSchema).getCRS

    // getNameIfProject runs the CRS transform only when CrsUtils.compareCrs reports a difference,
    // and yields null otherwise.
    val clipTempDataTag = getNameIfProject(baseCrs, clipCrs, clipDataSet, clipLabelOpt, tempDataLabel)

    if (clipTempDataTag != null) {
      // The reprojected layer is read back from the data manager so that every later step works on
      // it instead of the original right layer.
      val clipDataTagInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](clipTempDataTag.atlasDataName, clipTempDataTag.labelOptions)
      rawDataInfo.rightDataSet = clipDataTagInfo._1
      rawDataInfo.rightLabelOpt = clipDataTagInfo._2
    }
    clipTempDataTag
  }

  /**
   * 准备相交的图层的分区问题
   */
  def prepareIntersectPartition(rawDataInfo: BinaryDataInfo): BinaryPartitionInfo = {
    // Decides per layer whether partitioning is still needed, without changing any data. A layer
    // counts as partitioned only when it has an index, index metadata, a partitioner and a
    // partition-index RDD. Neither partitioned gives (true, true); only left partitioned gives
    // (false, true); only right partitioned gives (true, false). Both partitioned gives (false,
    // false), but only if the partitioners are equal.
    val baseDataSet = rawDataInfo.leftDataSet
    val clipDataSet = rawDataInfo.rightDataSet

    var baseNeedPartition = false
    var clipNeedPartition = false

    var baseMetadata: AtlasVectorIndexMetadata = null
    var basePartitionIndex: RDD[_] = null
    // A null index means the layer has never been partitioned. A non-null index is assumed to be
    // an AtlasVectorSparkIndex, and the cast fails otherwise.
    if (baseDataSet.getAtlasIndex != null) {
      val avsIndex = baseDataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]]
      baseMetadata = avsIndex.getIndexMetadata
      basePartitionIndex = avsIndex.getPartitionIndex
    }

    var clipMetadata: AtlasVectorIndexMetadata = null
    var clipPartitionIndex: RDD[_] = null
    if (clipDataSet.getAtlasIndex != null) {
      val avsIndex = clipDataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]]
      clipMetadata = avsIndex.getIndexMetadata
      clipPartitionIndex = avsIndex.getPartitionIndex
    }

    //根据是否有数据分区以及分区方法来判断
    if (baseMetadata == null || baseMetadata.partitioner == null || basePartitionIndex == null) {
      baseNeedPartition = true
      if (clipMetadata == null || clipMetadata.partitioner == null || clipPartitionIndex == null) {
        clipNeedPartition = true
      } else {
        clipNeedPartition = false
      }
    } else {
      baseNeedPartition = false
      if (clipMetadata == null || clipMetadata.partitioner == null || clipPartitionIndex == null) {
        clipNeedPartition = true
      } else {
        clipNeedPartition = false
        // Both layers already carry partitions, but they cannot be matched partition by partition,
        // so the computation is refused with NotSupportException.
        if (!baseMetadata.partitioner.isEqualsTo(clipMetadata.partitioner)) {
          val msg = s"裁切图层进行了数据分区，但是与基础图层数据分区不同，无法进行计算!"
          throw NotSupportException(msg)
        }
      }
    }

    BinaryPartitionInfo(baseNeedPartition, clipNeedPartition)
  }

  /**
   * 进行数据分区操作
   */
  def intersectPartition(atlasDataTags: scala.collection.mutable.Buffer[AtlasDataTag],
                         binaryPartitionInfo: BinaryPartitionInfo,
                         binaryDataInfo: BinaryDataInfo,
                         tempDataLabel: Option[Map[String, String]],
                         processName: String): BinaryAddFields = {
    // Makes sure each layer that needs partitioning has raw oid fields, then partitions the layers
    // and swaps the results into binaryDataInfo. Every temporary tag is appended to atlasDataTags.
    // The return value lists, per side, the oid fields created here and the split field names, so
    // they can be removed later. The implicit formats serve json4s Serialization.write of the
    // label maps.
    implicit val formats: DefaultFormats.type = DefaultFormats

    val baseAddFields = new ArrayBuffer[String]()
    val otherAddFields = new scala.collection.mutable.ArrayBuffer[String]()
    // The raw oid arrays stay null for a side that needs no partitioning. Only the branches that
    // partition that side read them.
    var baseRawOid: Array[String] = null
    var otherRawOid: Array[String] = null

    if (binaryPartitionInfo.leftNeedPartition) {
      val leftAtlasIndex = binaryDataInfo.leftDataSet.getAtlasIndex
      // existOid is false when the index, its metadata or its raw oid entry is missing. In that
      // case an oid layer is created first, because partitioning needs RAW_OID.
      if (!existOid(leftAtlasIndex)) {
        //创建临时图层，增加oid字段
        val addOidName = getTempDataName
        logger.info(s"创建左图层的oid图层 - ${binaryDataInfo.leftDataSet.getAtlasSchema.getDataName.toString} -> ${addOidName.toString}")
        val addOidTag = AtlasDataTag(addOidName, tempDataLabel)
        createOid(binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]],
          binaryDataInfo.leftLabelOpt,
          addOidName, tempDataLabel)
        // The tag is recorded right after the layer is written, so a failure in any later step
        // still removes it.
        atlasDataTags.append(addOidTag)
        val (addOidDataSet, addOidDataLabel) = AtlasDataManager.get[Envelope, String, SimpleFeature](addOidName, tempDataLabel)
        binaryDataInfo.leftDataSet = addOidDataSet
        binaryDataInfo.leftLabelOpt = addOidDataLabel
        // The oid fields that the create-oid process generated are read from the new layer's index
        // metadata. They count as added fields and are therefore stripped from the final result.
        baseAddFields ++= addOidDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2
      }
      // This reads from whichever left layer is now current, the original or the oid layer. The
      // names are later passed to the partition process as a comma-joined RAW_OID value.
      baseRawOid = binaryDataInfo.leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2
    }

    if (binaryPartitionInfo.rightNeedPartition) {
      val rightAtlasIndex = binaryDataInfo.rightDataSet.getAtlasIndex
      if (!existOid(rightAtlasIndex)) {
        //创建临时图层，增加oid字段
        val addOidName = getTempDataName
        logger.info(s"创建right图层的oid图层 - ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} -> ${addOidName.toString}")
        val addOidTag = AtlasDataTag(addOidName, tempDataLabel)
        createOid(binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]],
          binaryDataInfo.rightLabelOpt,
          addOidName, tempDataLabel)
        atlasDataTags.append(addOidTag)
        val (addOidDataSet, addOidDataLabel) = AtlasDataManager.get[Envelope, String, SimpleFeature](addOidName, tempDataLabel)
        binaryDataInfo.rightDataSet = addOidDataSet
        binaryDataInfo.rightLabelOpt = addOidDataLabel
        otherAddFields ++= addOidDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2
      }
      otherRawOid = binaryDataInfo.rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.getRawOid.get._2
    }

    // There are three paths: both sides partitioned on a shared grid, left re-partitioned by
    // right's existing partitioner, or right re-partitioned by left's existing partitioner.
    if (binaryPartitionInfo.leftNeedPartition) {
      //左图层需要进行分区
      val basePartitionDataName = getTempDataName
      val basePartitionTags = AtlasDataTag(basePartitionDataName, tempDataLabel)
      // Each split field gets a fresh UUID suffix and is recorded as a field added to the left
      // side.
      val baseSplitName = SPLIT_NAME_PREFIX + UUIDUtils.getUUID
      baseAddFields.append(baseSplitName)

      if (binaryPartitionInfo.rightNeedPartition) {
        //还有右图层需要处理，这里的分区程序需要另写
        //采取网格分区以及分区融合的方式
        val otherSplitName = SPLIT_NAME_PREFIX + UUIDUtils.getUUID
        otherAddFields.append(otherSplitName)

        //如果是并集操作的，需要按外包范围裁切，其他操作，按左图层范围裁切
        if (StringUtils.equalsIgnoreCase(UnionProcess.NAME, processName)) {
          unionPartition(binaryDataInfo, baseRawOid, basePartitionTags, baseSplitName, otherRawOid, otherSplitName, tempDataLabel, atlasDataTags)
        } else {
          intersectionPartition(binaryDataInfo, baseRawOid, basePartitionTags, baseSplitName, otherRawOid, otherSplitName, tempDataLabel, atlasDataTags)
        }
      } else {
        //只有左图层需要处理，按照右裁切
        //这里获取到裁切图层，按照裁切图层的重新分区

        logger.info(s"创建左图层的基于已有分析策略的图层 - ${binaryDataInfo.leftDataSet.getAtlasSchema.getDataName.toString} -> ${basePartitionTags.atlasDataName.toString}")

        // Re-partitioning the left layer by the right layer's partitioner is allowed only when
        // processName exactly equals the intersection or clip name. Seq.contains is
        // case-sensitive, so union or any other name throws NotMatchException.
        if (!Seq(IntersectionProcess.NAME, ClipProcess.NAME).contains(processName)) {
          val msg = s"当前执行器${processName}无法使用已有分区器进行分区!"
          throw NotMatchException(msg)
        }
        // In the existing-partitioner mode, the layer is partitioned with the partitioner of the
        // layer named by EXIST_LAYER_NAME and EXIST_LAYER_LABEL. The label Option is passed as a
        // json4s JSON string.
        SparkProcessApi.unitaryProcess(binaryDataInfo.leftDataSet, binaryDataInfo.leftLabelOpt,
          VectorDataSetPartitionProcess.NAME,
          Map(
            VectorDataSetPartitionProcess.IS_SPLIT -> "true",
            VectorDataSetPartitionProcess.SPLIT_NAME -> baseSplitName,
            VectorDataSetPartitionProcess.RAW_OID -> baseRawOid.mkString(","),
            SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialExistVectorPartitionerFactory.PARTITION_MODE,
            SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME -> AtlasDataName.serializable(binaryDataInfo.rightDataSet.getAtlasSchema.getDataName),
            SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL -> Serialization.write(binaryDataInfo.rightLabelOpt)
          ),
          basePartitionTags.atlasDataName,
          basePartitionTags.labelOptions)
      }

      // This reload also covers the grid paths: intersectionPartition and unionPartition write the
      // left layer to basePartitionTags but leave it to this code to swap it in.
      val baseDataTagInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](basePartitionTags.atlasDataName, basePartitionTags.labelOptions)
      binaryDataInfo.leftDataSet = baseDataTagInfo._1
      binaryDataInfo.leftLabelOpt = baseDataTagInfo._2
      //临时图层名称信息
      atlasDataTags.append(basePartitionTags)
    } else if (binaryPartitionInfo.rightNeedPartition) {
      //进行右图层的分区，使用左图层的分区器来进行分区
      val otherSplitName = SPLIT_NAME_PREFIX + UUIDUtils.getUUID
      otherAddFields.append(otherSplitName)

      //注意，判断下如果是并集操作，右图如果大于左图就有问题了
      if (StringUtils.equalsIgnoreCase(processName, UnionProcess.NAME)) {
        val leftDataRange = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getRangeStat.getOrElse(new GeometryFactory().createEmpty(2))
        val rightDataRange = binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getRangeStat.getOrElse(new GeometryFactory().createEmpty(2))
        val unionGeometry = JTSUtils.toUnionGeometry(Seq(leftDataRange, rightDataRange))
        if (!leftDataRange.covers(unionGeometry)) {
          val msg = s"当前执行器${processName}无法使用已有分区器进行分区!"
          throw NotMatchException(msg)
        }
      }

      val otherPartitionDataName = getTempDataName
      val otherPartitionTag = AtlasDataTag(otherPartitionDataName, tempDataLabel)

      logger.info(s"创建右图层的基于已有分区策略的图层 - ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} -> ${otherPartitionDataName.toString}")
      // The right layer is partitioned by the partitioner of the current left layer. That layer is
      // identified by its serialized name and by its label written as JSON.
      SparkProcessApi.unitaryProcess(binaryDataInfo.rightDataSet, binaryDataInfo.rightLabelOpt,
        VectorDataSetPartitionProcess.NAME,
        Map(
          VectorDataSetPartitionProcess.IS_SPLIT -> "true",
          VectorDataSetPartitionProcess.SPLIT_NAME -> otherSplitName,
          VectorDataSetPartitionProcess.RAW_OID -> otherRawOid.mkString(","),
          SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialExistVectorPartitionerFactory.PARTITION_MODE,
          SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME -> AtlasDataName.serializable(binaryDataInfo.leftDataSet.getAtlasSchema.getDataName),
          SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL -> Serialization.write(binaryDataInfo.leftLabelOpt)
        ),
        otherPartitionDataName,
        tempDataLabel)
      // After the reload, the right side of binaryDataInfo points at the re-partitioned layer.
      val otherDataTagInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](otherPartitionDataName, tempDataLabel)
      binaryDataInfo.rightDataSet = otherDataTagInfo._1
      binaryDataInfo.rightLabelOpt = otherDataTagInfo._2
      atlasDataTags.append(otherPartitionTag)
    }

    // Returns the added field names per side. Either array may be empty when nothing was added on
    // that side.
    BinaryAddFields(baseAddFields.toArray, otherAddFields.toArray)
  }

  /**
   * Builds a grid-tree partitioning of the left layer bounded by the left extent. It then
   * partitions the right layer with that new left layer's partitioner, so both sides share the
   * same grid. Only the right side of binaryDataInfo is swapped here; the caller swaps the left
   * side and records basePartitionTags.
   */
  def intersectionPartition(binaryDataInfo: BinaryDataInfo,
                            baseRawOid: Array[String],
                            basePartitionTags: AtlasDataTag,
                            baseSplitName: String,
                            otherRawOid: Array[String],
                            otherSplitName: String,
                            tempDataLabel: Option[Map[String, String]],
                            atlasDataTags: scala.collection.mutable.Buffer[AtlasDataTag]
                           ): Unit = {
    implicit val formats: DefaultFormats.type = DefaultFormats
    var leftDataRange: Geometry = null
    //使用交集的方式
    //需要按网格分区的方法来进行
    //如果网格分区后，重复的要素就进行数据融合的方式
    logger.info(s"创建左图层的网格分区图层 - ${binaryDataInfo.leftDataSet.getAtlasSchema.getDataName.toString} -> ${basePartitionTags.atlasDataName.toString}")
    val leftDataRangeOpt = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getRangeStat

    logger.info(s"左图层四至范围:${leftDataRangeOpt.toString}")

    // The extent comes from the stored range statistic. When that statistic is missing or is an
    // empty envelope, the extent is derived from the features of the left RDD and cached back on
    // the dataset.
    if (leftDataRangeOpt.isEmpty || GeometryUtils.isEmptyEnvelope(leftDataRangeOpt.get)) {
      //这里重新获取一下范围
      val rdd = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getAtlasData.asInstanceOf[RDD[SimpleFeature]]
      // This is the fallback path: the envelope is taken over the whole left RDD rather than read
      // from metadata.
      leftDataRange = JTSUtils.toGeometry(SimpleFeatureRDDUtils.getEnvelope(rdd))
      logger.info(s"左图层重算四至范围:${leftDataRange.toString}")
      //对leftVectorDataSet进行范围统计并更新
      val leftVectorDataSet = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      val geoField = RichSimpleFeatureType(leftVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField
      // The extent is stored against the layer's geometry field, so later getRangeStat calls find
      // it without recomputing.
      binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].setRangeStat(geoField, leftDataRange)
    } else {
      leftDataRange = leftDataRangeOpt.get
    }

    // This builds a CQL CONTAINS(extent, shape) expression, which is passed as the partition data
    // boundary for the grid. It refers to the left layer's geometry attribute, whatever its name.
    val containFilter = new ContainsImpl(new org.geotools.filter.LiteralExpressionImpl(leftDataRange), new AttributeExpressionImpl(RichSimpleFeatureType(binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField))
    // The filter is encoded as ECQL text because the partition process takes its parameters as
    // strings.
    val containSql = ECQL.toCQL(containFilter)

    // With IS_SPLIT set, the grid partition writes baseSplitName into the output and uses
    // baseRawOid to identify the source features. The restore step of intersectionRun relies on
    // these split fields.
    SparkProcessApi.unitaryProcess(binaryDataInfo.leftDataSet, binaryDataInfo.leftLabelOpt,
      VectorDataSetPartitionProcess.NAME,
      Map(
        VectorDataSetPartitionProcess.IS_SPLIT -> "true",
        VectorDataSetPartitionProcess.SPLIT_NAME -> baseSplitName,
        VectorDataSetPartitionProcess.RAW_OID -> baseRawOid.mkString(","),
        VectorDataSetPartitionProcess.PARTITION_DATA_BOUNDARY -> containSql,
        SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE
      ),
      basePartitionTags.atlasDataName,
      basePartitionTags.labelOptions)
    //右图层按左图层的分区器进行分区
    val otherPartitionDataName = getTempDataName
    val otherPartitionTag = AtlasDataTag(otherPartitionDataName, tempDataLabel)
    logger.info(s"创建右图层的网格分区图层 - ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} -> ${otherPartitionTag.atlasDataName.toString}")

    // The existing layer referenced here is the freshly written left grid layer. Its label is
    // tempDataLabel, which is exactly the label the caller gave basePartitionTags, so the right
    // partitions line up with the left grid.
    SparkProcessApi.unitaryProcess(binaryDataInfo.rightDataSet, binaryDataInfo.rightLabelOpt,
      VectorDataSetPartitionProcess.NAME,
      Map(
        VectorDataSetPartitionProcess.IS_SPLIT -> "true",
        VectorDataSetPartitionProcess.SPLIT_NAME -> otherSplitName,
        VectorDataSetPartitionProcess.RAW_OID -> otherRawOid.mkString(","),
        SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialExistVectorPartitionerFactory.PARTITION_MODE,
        SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME -> AtlasDataName.serializable(basePartitionTags.atlasDataName),
        SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL -> Serialization.write(tempDataLabel)
      ),
      otherPartitionTag.atlasDataName,
      otherPartitionTag.labelOptions)
    // The right side is swapped to the re-partitioned layer, and its tag is recorded for cleanup.
    val otherDataTagInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](otherPartitionDataName, tempDataLabel)
    binaryDataInfo.rightDataSet = otherDataTagInfo._1
    binaryDataInfo.rightLabelOpt = otherDataTagInfo._2
    atlasDataTags.append(otherPartitionTag)
  }

  /**
   * Same procedure as intersectionPartition, except that the grid boundary is the union of both
   * layers' extents. This way right features outside the left extent still land in a grid cell.
   * Either extent is derived from its RDD and cached when its statistic is missing or empty.
   */
  def unionPartition(binaryDataInfo: BinaryDataInfo,
                     baseRawOid: Array[String],
                     basePartitionTags: AtlasDataTag,
                     baseSplitName: String,
                     otherRawOid: Array[String],
                     otherSplitName: String,
                     tempDataLabel: Option[Map[String, String]],
                     atlasDataTags: scala.collection.mutable.Buffer[AtlasDataTag]): Unit = {
    implicit val formats: DefaultFormats.type = DefaultFormats

    //需要按外包范围裁切
    val leftDataRangeOpt = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getRangeStat
    var leftDataRange: Geometry = null
    if (leftDataRangeOpt.isEmpty || GeometryUtils.isEmptyEnvelope(leftDataRangeOpt.get)) {
      //这里重新获取一下范围
      val rdd = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getAtlasData.asInstanceOf[RDD[SimpleFeature]]
      leftDataRange = JTSUtils.toGeometry(SimpleFeatureRDDUtils.getEnvelope(rdd))

      //对leftVectorDataSet进行范围统计并更新
      val leftVectorDataSet = binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      val geoField = RichSimpleFeatureType(leftVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField
      binaryDataInfo.leftDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].setRangeStat(geoField, leftDataRange)
    } else {
      leftDataRange = leftDataRangeOpt.get
    }

    // The right extent follows the same fetch-or-recompute rule as the left one.
    // rightrightDataRange holds the right extent.
    val rightDataRangeOpt = binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getRangeStat
    var rightrightDataRange: Geometry = null
    if (rightDataRangeOpt.isEmpty || GeometryUtils.isEmptyEnvelope(rightDataRangeOpt.get)) {
      //这里重新获取一下范围
      val rdd = binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].getAtlasData.asInstanceOf[RDD[SimpleFeature]]
      rightrightDataRange = JTSUtils.toGeometry(SimpleFeatureRDDUtils.getEnvelope(rdd))

      //对rightVectorDataSet进行范围统计并更新
      val rightVectorDataSet = binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      val geoField = RichSimpleFeatureType(rightVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField
      binaryDataInfo.rightDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]].setRangeStat(geoField, rightrightDataRange)
    } else {
      rightrightDataRange = rightDataRangeOpt.get
    }

    // JTSUtils.toUnionGeometry combines the two extent geometries into one boundary for the grid.
    val unionGeometry = JTSUtils.toUnionGeometry(Seq(leftDataRange, rightrightDataRange))

    // The attribute in the CONTAINS filter is the left layer's geometry field name. The boundary
    // itself covers both extents.
    val containFilter = new ContainsImpl(new org.geotools.filter.LiteralExpressionImpl(unionGeometry), new AttributeExpressionImpl(RichSimpleFeatureType(binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]).getGeomField))
    val containSql = ECQL.toCQL(containFilter)
    logger.info(s"创建左图层的网格分区图层 - ${binaryDataInfo.leftDataSet.getAtlasSchema.getDataName.toString} -> ${basePartitionTags.atlasDataName.toString}")

    // Left grid partitioning bounded by the combined extent, with the same split and RAW_OID
    // parameters as in intersectionPartition.
    SparkProcessApi.unitaryProcess(binaryDataInfo.leftDataSet, binaryDataInfo.leftLabelOpt,
      VectorDataSetPartitionProcess.NAME,
      Map(
        VectorDataSetPartitionProcess.IS_SPLIT -> "true",
        VectorDataSetPartitionProcess.SPLIT_NAME -> baseSplitName,
        VectorDataSetPartitionProcess.RAW_OID -> baseRawOid.mkString(","),
        VectorDataSetPartitionProcess.PARTITION_DATA_BOUNDARY -> containSql,
        SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE
      ),
      basePartitionTags.atlasDataName,
      basePartitionTags.labelOptions)

    val otherPartitionDataName = getTempDataName
    val otherPartitionTag = AtlasDataTag(otherPartitionDataName, tempDataLabel)
    logger.info(s"创建右图层的网格分区图层 - ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} -> ${otherPartitionTag.atlasDataName.toString}")

    // The right layer reuses the partitioner of the left grid layer just written, addressed by its
    // name and by tempDataLabel.
    SparkProcessApi.unitaryProcess(binaryDataInfo.rightDataSet, binaryDataInfo.rightLabelOpt,
      VectorDataSetPartitionProcess.NAME,
      Map(
        VectorDataSetPartitionProcess.IS_SPLIT -> "true",
        VectorDataSetPartitionProcess.SPLIT_NAME -> otherSplitName,
        VectorDataSetPartitionProcess.RAW_OID -> otherRawOid.mkString(","),
        SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialExistVectorPartitionerFactory.PARTITION_MODE,
        SpatialExistVectorPartitionerFactory.EXIST_LAYER_NAME -> AtlasDataName.serializable(basePartitionTags.atlasDataName),
        SpatialExistVectorPartitionerFactory.EXIST_LAYER_LABEL -> Serialization.write(tempDataLabel)
      ),
      otherPartitionTag.atlasDataName,
      otherPartitionTag.labelOptions)

    // Only the right side is swapped here. The left side is reloaded by intersectPartition after
    // this method returns.
    val otherDataTagInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](otherPartitionDataName, tempDataLabel)
    binaryDataInfo.rightDataSet = otherDataTagInfo._1
    binaryDataInfo.rightLabelOpt = otherDataTagInfo._2
    atlasDataTags.append(otherPartitionTag)
  }

  /**
   * 相交计算主体流程
   *
   * @param baseDataName         左图层名称
   * @param baseMatchLabelOpt    左图层标签
   * @param otherDataName        右图层名称
   * @param otherMatchLabelOpt   右图层标签
   * @param params               相交计算参数
   * @param processName          叠加操作名称
   * @param getRemoveFields      移除字段函数
   * @param resultDataName       结果名称
   * @param rawResultMatchLabelOpt 结果标签
   */
  def intersectionRun(baseDataName: AtlasDataName,
                      baseMatchLabelOpt: Option[Map[String, String]],
                      otherDataName: AtlasDataName,
                      otherMatchLabelOpt: Option[Map[String, String]],
                      params: Map[String, String],
                      processName: String,
                      getRemoveFields: (BinaryAddFields, BinaryDataInfo, Map[String, String]) => Array[String],
                      resultDataName: AtlasDataName,
                      rawResultMatchLabelOpt: Option[Map[String, String]], isAddRelation: Boolean): Unit = {
    // Runs one overlay end to end, following the numbered steps below. Every intermediate layer's
    // tag is collected in tempDataTags. On any Throwable, the result name is unregistered, all
    // temporaries are removed, and the error is rethrown. On success, removeField produces
    // resultDataName, and removeLayer then drops the temporaries.
    val tempDataTags: scala.collection.mutable.Buffer[AtlasDataTag] = new ArrayBuffer[AtlasDataTag]()
    //计算需要使用的图层是不是标识图层
    val tempDataLabel = getIdentityLabelIfExist(baseMatchLabelOpt, otherMatchLabelOpt)
    // vectorTempDataLabel is the identity label with the vector label added. All temporary layers
    // created in this run are written under it.
    val vectorTempDataLabel = Some(VectorSparkDataManager.addVectorLabel(tempDataLabel))
    val resultMatchLabelOpt: Option[Map[String, String]] = rawResultMatchLabelOpt
    try {
      //1. 获取数据
      val (baseDataSet, baseLabelOpt) = VectorSparkDataManager.getOrCreateVectorOrNormal(baseDataName, baseMatchLabelOpt)
      logger.info(s"获取叠加计算左图层:${baseDataName.toString}")
      val (otherDataSet, otherLabelOpt) = VectorSparkDataManager.getOrCreateVectorOrNormal(otherDataName, otherMatchLabelOpt)
      logger.info(s"获取叠加计算右图层:${otherDataName.toString}")

      //2. 组装两个图层的信息
      val binaryDataInfo = new BinaryDataInfo(baseDataSet, baseLabelOpt, otherDataSet, otherLabelOpt)

      //3. 计算是否有坐标系不一致的情况，进行矢量坐标系投影变化
      val otherTempDataTag = prepareProjectLayer(binaryDataInfo, vectorTempDataLabel)
      if (otherTempDataTag != null) {
        logger.info(s"右图层投影后 - ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} -> ${otherTempDataTag.atlasDataName.toString}")
        tempDataTags.append(otherTempDataTag)
      }

      //4. 数据分区
      //计算需要进行的分区方式,如果某个图层已经是分区图层,那么另外一个也按照这个方式来进行分区
      val binaryPartitionInfo = prepareIntersectPartition(binaryDataInfo)

      //判断原始图层是否需要增加oid字段
      var rawLeftCreateOid: Boolean = false
      var rawRightCreateOid: Boolean = false
      // These flags must be taken before intersectPartition swaps in the oid layers, since
      // afterwards every partitioned side has an oid. They tell addRelationField whether an oid
      // field was created by this run. A side that needs no partitioning keeps false.
      if (binaryPartitionInfo.leftNeedPartition) {
        rawLeftCreateOid = !existOid(binaryDataInfo.leftDataSet.getAtlasIndex)
      }
      if (binaryPartitionInfo.rightNeedPartition) {
        rawRightCreateOid = !existOid(binaryDataInfo.rightDataSet.getAtlasIndex)
      }

      //5. 进行数据分区，并根据情况增加oid等字段
      val binaryAddFields = intersectPartition(tempDataTags, binaryPartitionInfo, binaryDataInfo, vectorTempDataLabel, processName)

      // 计算结果中的Oid字段所在位置
      val (leftOidIndexInResult, rightOidIndexInResult) = getOidIndexInResult(binaryDataInfo, params)

      //6. 进行叠加计算
      val tempResultDataName = getTempDataName
      // The oid positions above are computed after partitioning, because they read the raw oid
      // from the current layers' index metadata.
      val tempResultTag = AtlasDataTag(tempResultDataName, vectorTempDataLabel)

      //模糊容差参数添加
      var overlayParams = params
      // When IS_REPAIR is absent, repair counts as on, because forall on None is true. Only an
      // explicit value such as "false" adds HAS_TOLERANCE=false to the overlay parameters. A value
      // that is not a boolean string throws from toBoolean.
      if (!params.get(AtlasOverlayUtils.IS_REPAIR).forall(_.toBoolean)) {
        //如果不容错，关闭模糊容差
        overlayParams = params ++ Map(
          AtlasOverlayUtils.HAS_TOLERANCE -> "false"
        )
      }
      // The binary process gets the re-partitioned, reprojected layers and writes its output to
      // the temporary result tag.
      SparkProcessApi.binaryProcess(binaryDataInfo.leftDataSet, binaryDataInfo.leftLabelOpt,
        binaryDataInfo.rightDataSet, binaryDataInfo.rightLabelOpt,
        processName, overlayParams,
        tempResultTag.atlasDataName,
        tempResultTag.labelOptions)
      logger.info(s"通用叠加计算结果 - ${binaryDataInfo.leftDataSet.getAtlasSchema.getDataName.toString} + ${binaryDataInfo.rightDataSet.getAtlasSchema.getDataName.toString} - ${tempResultTag.atlasDataName.toString}")
      // The raw overlay output is always temporary: it is either restored into a new layer or
      // carried forward and later replaced.
      tempDataTags.append(tempResultTag)
      val candidateDataInfo = AtlasDataManager.get[Envelope, String, SimpleFeature](tempResultTag.atlasDataName, tempResultTag.labelOptions)
      val candidateDataSet = candidateDataInfo._1
      val candidateDataLabels = candidateDataInfo._2

      // These are vars because, when repair is off, the candidate layer itself takes the place of
      // the restored layer.
      var unionDataName = getTempDataName
      var unionDataTag = AtlasDataTag(unionDataName, vectorTempDataLabel)

      //7. 利用分区字段进行数据修复
      if (params.get(AtlasOverlayUtils.IS_REPAIR).forall(_.toBoolean)) {
        //修复图廓
        SparkProcessApi.unitaryProcess(
          candidateDataSet, candidateDataLabels, VectorDataSetRestoreProcess.NAME,
          Map[String, String](

          ),
          unionDataTag.atlasDataName,
          unionDataTag.labelOptions)
      } else {
        // With repair off, the raw overlay output is used directly. Its tag is already in
        // tempDataTags, so later steps that supersede it will have it removed.
        unionDataName = candidateDataSet.getDataName
        unionDataTag = AtlasDataTag(candidateDataSet.getDataName, candidateDataLabels)
      }
      // The logged name is the restored layer when repair ran, or the raw candidate layer
      // otherwise.
      logger.info(s"修复图层图斑 - ${tempResultTag.atlasDataName.toString} -> ${unionDataTag.atlasDataName.toString}")

      //8. 增加标识关系属性
      val removeFieldNames = new ArrayBuffer[String]()

      // This returns either a new layer carrying the relation field, or the same name and tag
      // unchanged when isAddRelation is false. removeFieldNames may gain a renamed oid field that
      // must be dropped.
      val (nUnionDataName, nUnionDataTag) = addRelationField(isAddRelation, unionDataName,
        unionDataTag,
        params, tempDataTags, tempDataLabel,
        leftOidIndexInResult,
        rightOidIndexInResult,
        rawLeftCreateOid,
        rawRightCreateOid,
        removeFieldNames)
      // From here on, the union name and tag point at the layer that removeField turns into the
      // result.
      unionDataName = nUnionDataName
      unionDataTag = nUnionDataTag
      //9. 移除掉中间参与计算的添加的字段
      removeField(binaryAddFields, getRemoveFields, binaryDataInfo, isAddRelation,
        removeFieldNames, params, tempDataTags,
        unionDataTag, resultDataName,
        resultMatchLabelOpt)
      //10. 移除多余的图层
      removeLayer(tempDataTags)
    } catch {
      // Any failure, including errors, triggers the cleanup below before the exception is
      // rethrown.
      case e: Throwable =>
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        // The result name is unregistered first, so a partly written result does not survive the
        // failed run.
        AtlasDataManager.unregister(resultDataName, resultMatchLabelOpt)
        removeLayer(tempDataTags)
        throw e
    }
  }

  /**
   * 构面去重主流程
   *
   * @param baseDataName       输入图层名称
   * @param baseMatchLabelOpt  输入图层标签
   */
  def distinctRun(baseDataName: AtlasDataName,
                  baseMatchLabelOpt: Option[Map[String, String]], params: Map[String, String],
                  resultDataName: AtlasDataName
                  ): Unit = {

    // 处理标识结果图层
    val tempDataLabel = getIdentityLabelIfExist(baseMatchLabelOpt)
    // Removes duplicate geometries from a single layer. An existing single raw oid field and an
    // existing partitioner are reused; otherwise a long oid field and a grid partition with a
    // split field are created. The steps then run in order: distinct, optional restore, and
    // removal of only the helper fields created here. The final dataset is renamed to
    // resultDataName and registered.
    val vectorTempDataLabel = Some(VectorSparkDataManager.addVectorLabel(tempDataLabel))

    val (baseDataSet, baseLabelOpt) = VectorSparkDataManager.getOrCreateVectorOrNormal(baseDataName, baseMatchLabelOpt)

    var needCreateOid = true
    var needPartition = true
    // This default oid name is used only when the layer has no single raw oid field to reuse.
    var newOidName: String = "oid_" + UUIDUtils.getUUID
    val splitFields = "split_" + UUIDUtils.getUUID

    var computeDataSet: AtlasVectorDataSet[Envelope, String, SimpleFeature] = baseDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
    var computeLabelOpt = baseMatchLabelOpt
    if (baseDataSet.getAtlasIndex != null) {
      val vectorIndex = baseDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
      if (vectorIndex.getIndexMetadata != null) {
        // Only an index with exactly one raw oid field lets that field be reused. Zero fields or
        // several fields cause a new oid field to be created.
        if (vectorIndex.getIndexMetadata.getRawOid.isDefined && vectorIndex.getIndexMetadata.getRawOid.get._2.length == 1) {
          newOidName = vectorIndex.getIndexMetadata.getRawOid.get._2.head
          needCreateOid = false
        }
        // Having a partitioner is enough to skip partitioning here, even without a partition-index
        // RDD.
        if (vectorIndex.getIndexMetadata.partitioner != null) {
          needPartition = false
        }
      }
    }

    // The process runs directly on the dataset and returns a new one, which from then on is
    // labelled vectorTempDataLabel.
    if (needCreateOid) {
      val createOidProcess = new VectorSparkCreateOidProcess(computeDataSet, computeLabelOpt)
      val indexMap = Map(
        AtlasProcessCreateOidParams.LONG_FIELD -> "true",
        AtlasProcessCreateOidParams.FIELD_NAME -> newOidName
      )
      // LONG_FIELD makes the oid a long-typed field named newOidName, so the partition step below
      // can pass it as RAW_OID.
      computeDataSet = createOidProcess.run(indexMap, AtlasDataName.getTempDataName).asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      computeLabelOpt = vectorTempDataLabel
    }
    // RAW_OID is newOidName whether that field was created above or reused from the index.
    if (needPartition) {
      val partitionProcess = new VectorSparkPartitionProcess(computeDataSet, computeLabelOpt)
      val partitionParamMap = Map(
        VectorDataSetPartitionProcess.IS_SPLIT -> "true",
        VectorDataSetPartitionProcess.RAW_OID -> newOidName,
        VectorDataSetPartitionProcess.SPLIT_NAME -> splitFields,
        SpatialVectorPartitionerFactory.PARTITION_MODE -> SpatialGridTreeVectorPartitionerFactory.PARTITION_MODE
      )
      computeDataSet = partitionProcess.run(partitionParamMap, AtlasDataName.getTempDataName).asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      computeLabelOpt = vectorTempDataLabel
    }

    // step1 : 构面去重
    var candidateLayerName = AtlasDataName.getTempDataName
    // Distinct runs with no parameters on whichever dataset the earlier steps left in
    // computeDataSet.
    val distinctProcess = new VectorSparkDistinctProcess(computeDataSet, computeLabelOpt)
    computeDataSet = distinctProcess.run(Map.empty, candidateLayerName).asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
    // Distinct always runs, so the final dataset is always registered under vectorTempDataLabel.
    computeLabelOpt = vectorTempDataLabel

    // step2 : 修复图斑
    if (params.get(AtlasOverlayUtils.IS_REPAIR).forall(_.toBoolean)) {
      // Restore follows the same default as intersectionRun: it runs unless IS_REPAIR is
      // explicitly false.
      candidateLayerName = AtlasDataName.getTempDataName

      val restoreProcess = new SparkDataSetRestoreProcess(computeDataSet, computeLabelOpt)
      computeDataSet = restoreProcess.run(Map.empty, candidateLayerName).asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      computeLabelOpt = vectorTempDataLabel
    }

    // step3 : 去除临时字段
    if (needCreateOid || needPartition) {
      // Only fields this method created are removed. A reused oid field and any split field that
      // was already present are kept.
      candidateLayerName = AtlasDataName.getTempDataName
      val removeFields = new ArrayBuffer[String]()
      if (needCreateOid) {
        removeFields.append(newOidName)
      }
      if (needPartition) {
        removeFields.append(splitFields)
      }

      val restoreProcess = new VectorSparkFieldRemoveProcess(computeDataSet, computeLabelOpt)
      // The field names are passed as one comma-joined string, for example
      // "oid_<uuid>,split_<uuid>" when both were created.
      computeDataSet = restoreProcess.run(Map(AtlasProcessFieldRemoveParams.REMOVE_FIELDS -> removeFields.mkString(",")), candidateLayerName).asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]]
      computeLabelOpt = vectorTempDataLabel
    }

    // The final dataset takes the result name before registration, so no rename is needed.
    computeDataSet.setDataName(resultDataName)
    AtlasDataManager.register(computeDataSet, computeLabelOpt)
  }

  /**
   * Finds the result columns that will hold each side's raw oid fields. Each oid name is looked up
   * in its own layer's schema, and that position is mapped through lFieldIndex or rFieldIndex from
   * getBinaryFieldWithSuffix. Both layers must have an index whose metadata defines a raw oid;
   * otherwise getRawOid.get throws.
   */
  def getOidIndexInResult(binaryDataInfo: BinaryDataInfo,
                          params: Map[String, String]): (Array[Int], Array[Int]) = {
    val leftOidFields = binaryDataInfo.leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]].getIndexMetadata.getRawOid.get._2
    val rightOidFields = binaryDataInfo.rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorSparkIndex[_, _]].getIndexMetadata.getRawOid.get._2

    val (binaryFieldIndex, _) = AtlasOverlayUtils.getBinaryFieldWithSuffix(
      binaryDataInfo.leftDataSet,
      binaryDataInfo.rightDataSet,
      params)

    // 计算左右图层的oid字段在结果中的位置
    val leftOidIndexInResult = leftOidFields.map(binaryDataInfo.leftDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].indexOf(_))
      .map(binaryFieldIndex.lFieldIndex(_))
    val rightOidIndexInResult = rightOidFields.map(binaryDataInfo.rightDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].indexOf(_))
      .map(binaryFieldIndex.rFieldIndex(_))
    (leftOidIndexInResult, rightOidIndexInResult)
  }

  /**
   * 增加标识关系属性
   */
  def addRelationField(isAddRelation: Boolean,
                       unionDataName: AtlasDataName,
                       unionDataTag: AtlasDataTag,
                       params: Map[String, String],
                       tempDataTags: scala.collection.mutable.Buffer[AtlasDataTag],
                       tempDataLabel: Option[Map[String, String]],
                       leftOidIndexInResult: Array[Int],
                       rightOidIndexInResult: Array[Int],
                       rawLeftCreateOid: Boolean,
                       rawRightCreateOid: Boolean,
                       removeFieldNames: scala.collection.mutable.ArrayBuffer[String]): (AtlasDataName, AtlasDataTag) = {
    // Adds a relation field only when isAddRelation is true; otherwise the inputs are returned
    // unchanged. The relation name comes from params or the system property, lower-cased. If that
    // name already exists in the union layer, the existing field is first renamed to a unique
    // name. A field calculator then writes the 1/0/-1 flag from the two oid columns.
    if (isAddRelation) {
      //1. 判断relation字段是否已经存在，如果存在，需要修改名字
      val relationName = params.getOrElse(AtlasOverlayUtils.RELATION_NAME,
        AtlasSystemProperties.getProperty(AtlasOverlayUtils.RELATION_NAME)
      ).map(c => c.toLower)

      val (unionDataSet, unionLabelOpt) = AtlasDataManager.get[Envelope, String, SimpleFeature](unionDataTag.atlasDataName, unionDataTag.labelOptions)
      // The field names are listed in schema order, so the oid result positions index straight
      // into this list.
      val unionFieldNames = unionDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName)
      //这里leftoid和rightoid的个数一定只能为1
      if (leftOidIndexInResult.length != 1) {
        val msg = s"输入左图层的oid字段个数必须为1!"
        throw NoExpectException(msg)
      }
      if (rightOidIndexInResult.length != 1) {
        val msg = s"输入右图层的oid字段个数必须为1!"
        throw NoExpectException(msg)
      }
      var leftOidName = unionFieldNames(leftOidIndexInResult.head)
      var rightOidName = unionFieldNames(rightOidIndexInResult.head)

      // A differing result means relationName is already taken in the union schema, so the
      // existing field must be renamed to free the name.
      val oRelationName = AtlasStringUtils.getUniqueStringFromSeq(relationName,
        unionDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getAttributeDescriptors.asScala.map(_.getLocalName))

      var prepareRelationDataName = unionDataName
      var prepareRelationDataTag = unionDataTag
      //需要重命名
      if (relationName != oRelationName) {
        logger.warn(s"输入的拓扑关系标识字段已存在，重命名原始字段名称为$oRelationName")
        // If the field being renamed is an oid column, the oid name follows the rename so the CASE
        // expression still reads the right column. If this run created that oid, the renamed field
        // is queued for removal.
        if (relationName == leftOidName) {
          leftOidName = oRelationName
          if (rawLeftCreateOid) {
            //如果是新增的，最终的结果需要去除
            removeFieldNames.append(oRelationName)
          }
        }
        if (relationName == rightOidName) {
          rightOidName = oRelationName
          if (rawRightCreateOid) {
            //如果是新增的，最终的结果需要去除
            removeFieldNames.append(oRelationName)
          }
        }
        // The pre-rename union layer is superseded by the renamed copy, so it becomes temporary.
        tempDataTags.append(AtlasDataTag(unionDataTag.atlasDataName, unionDataTag.labelOptions))

        // The rename process's general labels are merged with the identity label. With ++, a key
        // present in both takes the process label's value.
        var rPrepareRelationLabels = new VectorSparkFieldRenameProcess(
          unionDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]],
          unionLabelOpt).generalLabels
        if(tempDataLabel.isDefined){
          rPrepareRelationLabels = Some(tempDataLabel.get++rPrepareRelationLabels.get)
        }
        prepareRelationDataName = getTempDataName
        prepareRelationDataTag = AtlasDataTag(prepareRelationDataName, rPrepareRelationLabels)
        SparkProcessApi.unitaryProcess(unionDataSet, unionLabelOpt,
          FieldRenameProcess.NAME,
          Map(
            AtlasProcessFieldRenameParams.OLD_FIELDS -> relationName,
            AtlasProcessFieldRenameParams.NEW_FIELDS -> oRelationName
          ),
          prepareRelationDataTag.atlasDataName,
          prepareRelationDataTag.labelOptions)
      }

      //2. 增加字段
      //计算结果图层
      val (prepareRelationDataSet, prepareRelationLabelOpt) = AtlasDataManager.get[Envelope, String, SimpleFeature](prepareRelationDataTag.atlasDataName, prepareRelationDataTag.labelOptions)
      // When no rename happened, this tag is the union layer itself, which is superseded by the
      // layer with the relation field.
      tempDataTags.append(AtlasDataTag(prepareRelationDataTag.atlasDataName, prepareRelationDataTag.labelOptions))

      //标识结果属性增加标识
      val addRelationDataName = getTempDataName

      // The labels for the relation layer are built the same way, from the field calculator's
      // general labels plus the identity label.
      var rAddRelationLabels = new VectorSparkFieldCalculatorProcess(
        prepareRelationDataSet.asInstanceOf[AtlasVectorDataSet[Envelope, String, SimpleFeature]],
        prepareRelationLabelOpt).generalLabels
      if(tempDataLabel.isDefined){
        rAddRelationLabels = Some(tempDataLabel.get++rAddRelationLabels.get)
      }
      val addRelationDataTag = AtlasDataTag(addRelationDataName, rAddRelationLabels)

      //1：左右匹配，0：左，-1：右
      def calcExpression(leftName: String, rightName: String) =
        // An oid counts as present unless it is NULL or -1, whether -1 is stored as text or as a
        // number. For example, left 7 with right NULL gives 0, left -1 with right 12 gives -1, and
        // both present gives 1. If neither side is present, no branch matches and the value is
        // NULL.
        s"""
             |CASE WHEN `$leftName` IS NOT NULL AND `$leftName` != '-1' AND `$leftName` != -1
             |THEN
             |  CASE WHEN `$rightName` IS NOT NULL AND `$rightName` != '-1' AND `$rightName` != -1
             |  THEN ${IdentityFlag.IDENTITY_INTERSECT}
             |  ELSE ${IdentityFlag.IDENTITY_LEFT_NO_INTERSECT}
             |  END
             |ELSE
             |  CASE WHEN `$rightName` IS NOT NULL AND `$rightName` != '-1' AND `$rightName` != -1
             |  THEN ${IdentityFlag.IDENTITY_RIGHT_NO_INTERSECT}
             |  END
             |END
             |""".stripMargin

      // The calculator is addressed by layer name rather than dataset. IS_NEW adds the relation
      // field under its original name, which is free after any rename above.
      SparkProcessSimpleApi.unitaryProcess(
        prepareRelationDataTag.atlasDataName,
        prepareRelationDataTag.labelOptions,
        FieldCalculatorProcess.NAME,
        Map(
          AtlasProcessFieldCalculatorParams.SQL_EXPRESSION -> calcExpression(leftOidName, rightOidName),
          AtlasProcessFieldCalculatorParams.FIELD_NAME -> relationName,
          AtlasProcessFieldCalculatorParams.IS_NEW -> "true"
        ),
        addRelationDataName,
        addRelationDataTag.labelOptions)
      (addRelationDataName, addRelationDataTag)
    } else {
      (unionDataName, unionDataTag)
    }
  }

  /**
   * 移除中间字段
   */
  def removeField(binaryAddFields: BinaryAddFields,
                  getRemoveFields: (BinaryAddFields, BinaryDataInfo, Map[String, String]) => Array[String],
                  binaryDataInfo: BinaryDataInfo,
                  isAddRelation: Boolean,
                  removeFieldNames: scala.collection.mutable.ArrayBuffer[String],
                  params: Map[String, String],
                  tempDataTags: scala.collection.mutable.Buffer[AtlasDataTag],
                  dataTag: AtlasDataTag,
                  resultDataName: AtlasDataName,
                  resultMatchLabelOpt: Option[Map[String, String]]): Unit = {
    //需要剔除的字段
    var isRemoveField = false
    // Produces the final result layer. If the overlay added helper fields, the field remove
    // process writes a copy without them straight to resultDataName and resultMatchLabelOpt.
    // Otherwise the current layer is simply renamed to resultDataName. The relation field is never
    // removed, even when it appears in the removal list.
    var relationName: String = null
    if (isAddRelation) {
      relationName = params.getOrElse(AtlasOverlayUtils.RELATION_NAME,
        AtlasSystemProperties.getProperty(AtlasOverlayUtils.RELATION_NAME)
      ).map(c => c.toLower)
    }
    // Removal is considered only when at least one side recorded added fields. Names in
    // removeFieldNames alone do not trigger it.
    if (binaryAddFields != null &&
      (CollectionUtils.nonEmpty(binaryAddFields.leftAddFields) || CollectionUtils.nonEmpty(binaryAddFields.rightAddFields))) {
      // The caller-supplied function chooses which added fields to drop, and the oid fields
      // renamed in addRelationField are appended to its list.
      var removeFields = getRemoveFields(binaryAddFields, binaryDataInfo, params) ++ removeFieldNames
      if (CollectionUtils.nonEmpty(removeFields)) {
        isRemoveField = true
        // diff drops the relation name from the list, so the flag field just written survives. For
        // example, [split_a, relation] becomes [split_a].
        if (StringUtils.isNotBlank(relationName) && removeFields.contains(relationName)) {
          //如果增加了标识字段，那么这里需要去除移除字段中的relation字段
          removeFields = removeFields.diff(Seq(relationName))
        }
        val (unionDataSet, unionLabelOpt) = AtlasDataManager.get[Envelope, String, SimpleFeature](dataTag.atlasDataName, dataTag.labelOptions)
        // The source layer is copied into the result, so it becomes temporary and is removed with
        // the others.
        tempDataTags.append(AtlasDataTag(dataTag.atlasDataName, dataTag.labelOptions))
        SparkProcessApi.unitaryProcess(unionDataSet, unionLabelOpt,
          FieldRemoveProcess.NAME,
          Map(
            AtlasProcessFieldRemoveParams.REMOVE_FIELDS -> removeFields.mkString(",")
          ),
          resultDataName, resultMatchLabelOpt)
      }
    }
    // With nothing to remove, the current layer becomes the result by rename. For that reason it
    // is not added to the temporary list.
    if (!isRemoveField) {
      //不需要移除字段，直接重命名
      AtlasDataManager.rename(dataTag.atlasDataName, dataTag.labelOptions, resultDataName)
    }
  }

  /**
   * Returns a map holding only the identity suffix; all other label entries are dropped. Neither
   * side having a suffix gives None, and one side having it gives that suffix. Two equal suffixes
   * give it once. Different suffixes throw NotMatchException. For example, base "a" with other
   * absent gives Some(Map(IDENTITY_SUFFIX -> "a")).
   */
  def getIdentityLabelIfExist(baseMatchLabelOpt: Option[Map[String, String]],
                              otherMatchLabelOpt: Option[Map[String, String]]): Option[Map[String, String]] = {
    val baseIdentitySuffix = baseMatchLabelOpt.flatMap(_.get(AtlasDataManager.IDENTITY_SUFFIX))
    val otherIdentitySuffix = otherMatchLabelOpt.flatMap(_.get(AtlasDataManager.IDENTITY_SUFFIX))

    if (baseIdentitySuffix.isEmpty) {
      otherIdentitySuffix.map(identitySuffix => Map(AtlasDataManager.IDENTITY_SUFFIX -> identitySuffix))
    } else if (otherIdentitySuffix.isEmpty) {
      baseIdentitySuffix.map(identitySuffix => Map(AtlasDataManager.IDENTITY_SUFFIX -> identitySuffix))
    } else if (!baseIdentitySuffix.get.equals(otherIdentitySuffix.get)) {
      val msg = s"两个图层的标识不一致，无法进行计算!"
      throw NotMatchException(msg)
    } else {
      Some(Map(AtlasDataManager.IDENTITY_SUFFIX -> baseIdentitySuffix.get))
    }
  }

  /**
   * Unlike the two-layer form, this keeps the whole label map when it contains the identity
   * suffix. Any other map, or None, gives None.
   */
  def getIdentityLabelIfExist(baseMatchLabelOpt: Option[Map[String, String]]): Option[Map[String, String]] = {
    baseMatchLabelOpt.filter(_.contains(AtlasDataManager.IDENTITY_SUFFIX))
  }

  /**
   * True when either layer's index metadata is marked as split. A side with a null index counts as
   * not split.
   */
  def isSplit(binaryDataInfo: BinaryDataInfo): Boolean = {
    (binaryDataInfo.leftDataSet.getAtlasIndex != null && binaryDataInfo.leftDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit) ||
      (binaryDataInfo.rightDataSet.getAtlasIndex != null && binaryDataInfo.rightDataSet.getAtlasIndex.asInstanceOf[AtlasVectorIndex[_, _]].getIndexMetadata.isSplit)
  }

  /**
   * Unregisters every recorded temporary layer, passing false as the third argument. Nothing
   * happens when the buffer is empty.
   */
  def removeLayer(tempDataTags: scala.collection.mutable.Buffer[AtlasDataTag]): Unit = {
    if (CollectionUtils.nonEmpty(tempDataTags)) {
      tempDataTags.foreach(tDataTag => {
        AtlasDataManager.unregister(tDataTag.atlasDataName, tDataTag.labelOptions, false)
      })
    }
  }

  /**
   * Only a non-null index whose metadata defines a raw oid counts as having an oid. The index is
   * assumed to be an AtlasVectorIndex.
   */
  protected def existOid[Q, R](atlasIndex: AtlasIndex[Q, R]): Boolean = {
    if (atlasIndex == null) {
      false
    } else {
      val avi = atlasIndex.asInstanceOf[AtlasVectorIndex[_, _]]
      if (avi.getIndexMetadata == null) {
        false
      } else {
        avi.getIndexMetadata.getRawOid.isDefined
      }
    }
  }

  /**
   * Writes a copy of dataSet with a long oid field to resultDataName. The field name is chosen by
   * the process, so callers read it back from the new layer's index metadata.
   */
  def createOid(dataSet: AtlasVectorDataSet[Envelope, String, SimpleFeature],
                dataLabelOpt: Option[Map[String, String]],
                resultDataName: AtlasDataName,
                resultDataLabelOpt: Option[Map[String, String]]): Unit = {
    SparkProcessApi.unitaryProcess(dataSet, dataLabelOpt,
      CreateOidProcess.NAME,
      Map(
        AtlasProcessCreateOidParams.LONG_FIELD -> "true"
      ),
      resultDataName,
      resultDataLabelOpt
    )
  }

  /**
   * Reprojects clipDataSet into baseCrs only when CrsUtils.compareCrs reports that the two CRSs
   * differ. The target CRS is passed as single-line WKT. The method returns the new temporary
   * layer's tag, or null when no projection was needed.
   */
  def getNameIfProject(baseCrs: CoordinateReferenceSystem,
                       clipCrs: CoordinateReferenceSystem,
                       clipDataSet: AtlasDataSet[Envelope, String, SimpleFeature],
                       clipLabelOpt: Option[Map[String, String]],
                       tempDataLabel: Option[Map[String, String]]): AtlasDataTag = {
    var clipTempDataTag: AtlasDataTag = null
    if (!CrsUtils.compareCrs(baseCrs, clipCrs)) {
      val clipTempDataName = getTempDataName
      clipTempDataTag = AtlasDataTag(clipTempDataName, tempDataLabel)

      SparkProcessApi.unitaryProcess(clipDataSet, clipLabelOpt,
        TransformCrsProcess.NAME,
        Map(
          AtlasProcessTransformCrsParams.TARGET_CRS -> RichCRS(baseCrs).toLineWKT
        ),
        clipTempDataTag.atlasDataName,
        clipTempDataTag.labelOptions
      )
    }
    clipTempDataTag
  }

  /**
   * Every call builds a new name from TEMP_LAYER_PREFIX, an underscore and a fresh UUID, so
   * temporary layers within a run never collide.
   */
  def getTempDataName: AtlasDataName = {
    new AtlasDataName("", s"${AtlasDataName.TEMP_LAYER_PREFIX}_${UUIDUtils.getUUID}")
  }
}
