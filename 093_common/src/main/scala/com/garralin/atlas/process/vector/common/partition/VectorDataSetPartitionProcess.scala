/*
 * Plans a spatial partitioning of a vector dataset without moving its records. It checks the
 * parameters, builds the result schema and index metadata, picks a partitioner through a
 * service-loaded factory, and leaves the actual partitioning to the subclass's engine-specific
 * `partition` method. `checkParams` has to run before `getResultAtlasSchema` and
 * `getResultIndexMetadataNoPartitioner`, because it sets the shared `isSplit` and `indexFieldOpt`
 * fields that both of them read. `getPartitioner` asks the abstract hooks for boundary, count and
 * sample only when the chosen factory needs them, and `getExpectPartitionInfo` turns the boundary
 * into a target partition count and cell size.
 */
package com.garralin.atlas.process.vector.common.partition

import java.util.ServiceLoader

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.{NotFoundException, NotSupportException, ParamException, VerificationException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.sample.SamplingUtils
import com.garralin.atlas.common.utils.{ArrayUtils, CollectionUtils, StringUtils => AtlasStringUtils}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.vector.common.crs.CrsUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.index.vector.common.{AtlasVectorIndex, AtlasVectorIndexMetadata}
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import com.garralin.atlas.index.vector.common.partition.partitioner.factory.SpatialVectorPartitionerFactory
import com.garralin.atlas.index.vector.common.partition.{ExpectPartitionInfo, PartitionSystemProperties}
import com.garralin.atlas.process.common.unitary.AbstractAtlasUnitaryProcess
import com.garralin.atlas.process.vector.common.{AtlasVectorProcess, AtlasVectorStatisticProcess}
import com.garralin.atlas.process.vector.common.partition.VectorDataSetPartitionProcess.{ATLAS_MAX_PARTITION_RATE, ATLAS_PREFER_PARTITION_RATE, DEFAULT_SPLIT_NAME, RichVectorPartitionParams}
import org.apache.commons.lang3.StringUtils
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeatureType
import org.opengis.filter.Filter
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * 矢量数据集分区处理器，为避免IO，仅计算分区结果，分区过程需要由具体的计算引擎去计算。
 *
 * 为了去分区后能够对原始记录进行还原，此算子要求对一个字段进行标识为【唯一】字段，在保存的结果数据集中，其对矢量数据索引
 * 为该唯一字段值。唯一字段必须由用户指定。
 */
abstract class VectorDataSetPartitionProcess[Q, R, T: ClassTag](atlasVectorDataSet: AtlasVectorDataSet[Q, R, T], dataLabel: Option[Map[String, String]])
  extends AbstractAtlasUnitaryProcess[Q, R, T](atlasVectorDataSet, dataLabel)
    with AtlasVectorStatisticProcess
    with LazyLogging
    with AtlasVectorProcess {
  //索引唯一字段
  var indexFieldOpt: Option[String] = None
  //是否对矢量数据进行拆分
  var isSplit: Boolean = false

  /**
   * Assembles the result dataset in a fixed order. The index metadata is built first without a
   * partitioner, then the partitioner is attached, so `partition` receives complete metadata.
   * Statistics copied from the source are set on the returned dataset afterwards.
   */
  override def getResultAtlasDataSet[RQ, RR, RT: ClassTag](resultSchema: AtlasSchema, params: Map[String, String]): AtlasDataSet[RQ, RR, RT] = {
    val resultVectorSchema = resultSchema.asInstanceOf[AtlasVectorSchema]

    val resultIndexMeta = getResultIndexMetadataNoPartitioner(params)
    resultIndexMeta.partitioner = getPartitioner(params)
    val atlasDataSet = partition[RQ, RR, RT](atlasVectorDataSet, resultVectorSchema, resultIndexMeta)

    atlasDataSet.asInstanceOf[AtlasVectorDataSet[RQ, RR, RT]].setStaticMetadata(getResultStatisticMeta(params, resultSchema.asInstanceOf[AtlasVectorSchema]))

    atlasDataSet
  }

  override def getAtlasVectorIndexMetadata(params: Map[String, String], resultSft: SimpleFeatureType): AtlasVectorIndexMetadata =
    null //结果矢量数据集的索引由新的分区器重新创建，因此不需要使用原始的索引信息

  /**
   * Rejects the input unless its labels map `DataManager.DATA_TYPE` to VECTOR or TABLE. A missing
   * label map and a missing type key fail the same way.
   */
  override def checkParams(params: Map[String, String], resultName: AtlasDataName): Unit = {
    if (dataLabel.isEmpty || dataLabel.get.get(DataManager.DATA_TYPE).isEmpty || (DataManager.DataType.VECTOR != dataLabel.get.get(DataManager.DATA_TYPE).get
      && DataManager.DataType.TABLE != dataLabel.get.get(DataManager.DATA_TYPE).get)) {
      val msg = s"不支持非空间图层进行数据分区！"
      throw new NotSupportException(msg)
    }

    if (dataLabel.isEmpty || dataLabel.get.get(DataManager.DATA_TYPE).isEmpty || (DataManager.DataType.VECTOR != dataLabel.get.get(DataManager.DATA_TYPE).get
      && DataManager.DataType.TABLE != dataLabel.get.get(DataManager.DATA_TYPE).get)) {
      val msg = s"不支持非空间图层进行数据分区！"
      throw new NotSupportException(msg)
    }

    val avs = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]

    //验证是否对矢量数据进行拆分
    isSplit = params.isSplit
    //验证分区字段是否与原有字段冲突
    if (params.isSplit) {
      // When `SPLIT_NAME` is absent, `DEFAULT_SPLIT_NAME` is the starting candidate.
      var indexField: String = DEFAULT_SPLIT_NAME
      if (params.getIndexField.isDefined)
        indexField = params.getIndexField.get

      // The name is made unique against the source attribute names. The result becomes the String
      // field added by `getResultAtlasSchema` and the `INDEX_FIELD` entry of the index metadata.
      indexFieldOpt = Some(AtlasStringUtils.getUniqueStringFromSeq(indexField, avs.getAttributeDescriptors.asScala.map(_.getLocalName)))
    }
  }

  /**
   * 获取保存结果数据集统计元数据信息
   */
  override def getResultStatisticMeta(params: Map[String, String], resultSchema: SimpleFeatureType): java.util.Map[String, Filter] =
    // Source statistics are copied unchanged; `params` and `resultSchema` are ignored.
    atlasVectorDataSet.copyStatistic()

  /**
   * 获取分区器
   */
  def getPartitioner(params: Map[String, String]): SpatialVectorPartitioner = {
    //生成分区信息
    val factoryIterator = ServiceLoader.load(classOf[SpatialVectorPartitionerFactory]).iterator()
    // `flag` ends the search at the first factory whose `canProcess` accepts `params`, so
    // ServiceLoader discovery order decides the winner when several factories match.
    var flag = true
    var spatialVectorPartitioner: SpatialVectorPartitioner = null
    //查找可用分区器
    while (factoryIterator.hasNext && flag) {
      val factory = factoryIterator.next()
      if (factory.canProcess(params)) {
        // Inputs the factory did not ask for reach `createPartitioner` as null, -1, null and null.
        var sample: Seq[T] = null
        var count: Long = -1
        var boundary: Envelope = null
        var expectPartitionInfo: ExpectPartitionInfo = null
        if (factory.needBoundary()) {
          boundary = getBoundary(params)
          // A null or empty boundary becomes an empty Envelope with one expected partition, so the
          // grid arithmetic never runs on a zero area.
          if (boundary == null || boundary.isNull) {
            boundary = new Envelope()
            expectPartitionInfo = ExpectPartitionInfo(1, 1)
          } else {
            expectPartitionInfo = getExpectPartitionInfo(boundary, params)
          }
        }

        if (factory.needCount()) {
          count = getCount(params)
        }

        if (factory.needSample()) {
          // The sample size is the expected partition count divided by the quad rate, rounded up.
          // For example, 100 partitions at a rate of 0.5 gives 200 records.
          val sampleNumberOfRecords = Math.ceil(expectPartitionInfo.expectNum / PartitionSystemProperties.getPartitionQuadRate).toInt
          // The count is read here whatever `needCount` said, because `SamplingUtils` needs the
          // total to turn the target size into the fraction passed to `getSampleData`.
          count = getCount(params)
          val fraction = SamplingUtils.computeFractionForSampleSize(sampleNumberOfRecords, count, false)
          sample = getSampleData(fraction)
        }
        // The partitioner is built in the source dataset's CRS, the same CRS the boundary is
        // expressed in.
        val crs: CoordinateReferenceSystem = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCRS
        spatialVectorPartitioner = factory.createPartitioner(params, crs, boundary, count, sample, expectPartitionInfo)
        flag = false
      }
    }

    // Reached with null when no factory accepted `params`.
    if (spatialVectorPartitioner != null) {
      spatialVectorPartitioner
    } else {
      val msg = s"没有发现指定的分区器工厂!"
      throw new NotFoundException(msg)
    }
  }

  /**
   * When `PARTITION_NUMBER` is given, the cell side is sqrt(area / n). For example, a 100×50
   * boundary with 8 partitions gives sqrt(625) = 25.
   */
  def getExpectPartitionInfo(boundary: Envelope, params: Map[String, String]): ExpectPartitionInfo = {
    params.get(SpatialVectorPartitionerFactory.PARTITION_NUMBER)
      .map(partitionNum => {
        val distance = Math.sqrt(boundary.getWidth * boundary.getHeight / partitionNum.toDouble)
        ExpectPartitionInfo(partitionNum.toInt, distance)
      }).getOrElse({
      //如果配置了精度，则计算精度在原始CRS下的距离
      //如果没有配置精度，则取默认值
      val gridDistanceMeter = PartitionSystemProperties.getPartitionGridDistanceMeter()
      // The configured grid distance in meters is converted to CRS units at the boundary centre,
      // so for geographic CRSs the result depends on location.
      var gridDistance = CrsUtils.getDistanceFromMeters(atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema].getCRS, boundary.centre().x, boundary.centre().y, gridDistanceMeter)

      //分区数取网格数，并限制在期望分区比例与最大分区比例换算的分区数之间
      val gridCount = (Math.ceil(boundary.getWidth / gridDistance) * Math.ceil(boundary.getHeight / gridDistance)).toInt
      // Clamps the grid count to at least preferRate × parallelism (rate defaults to 1.0) and at
      // most maxRate × parallelism; the max rate has no default here. With parallelism 8, prefer
      // 1.0 and max 4.0, a grid count of 3 becomes 8 and 15 stays 15.
      val count = Math.min(
        Math.max(
          gridCount,
          (new SystemProperty(ATLAS_PREFER_PARTITION_RATE, "1.0").get.toDouble * getRuntimeParallel).toInt
        ),
        (AtlasSystemProperties.getProperty(ATLAS_MAX_PARTITION_RATE).toDouble * getRuntimeParallel).toInt
      )

      logger.info(s"获取到${gridDistanceMeter}在当前坐标系下的格网长度为:${gridDistance}," +
        s"网格总数为:${gridCount}, " +
        s"配置的期望分区线程比例:${new SystemProperty(ATLAS_PREFER_PARTITION_RATE, "1.0").get}, " +
        s"配置的最大分区线程比例:${AtlasSystemProperties.getProperty(ATLAS_MAX_PARTITION_RATE)}, " +
        s"获取运行中的线程为:${getRuntimeParallel}" +
        s"计算后的分区数为: $count")

      // When clamping changed the count, the cell side is recomputed so that `count` square cells
      // cover the area. For example, 8 cells on 10×5 gives sqrt(6.25) = 2.5.
      if (gridCount != count)
        gridDistance = Math.sqrt(boundary.getWidth * boundary.getHeight / count)

      ExpectPartitionInfo(count, gridDistance)
    })
  }

  /**
   * 获取当前运行时的并行数
   */
  def getRuntimeParallel: Int

  /**
   * 获取随机采样数据集，用于后续的分区计算分析
   */
  def getSampleData(fraction: Double): Seq[T]

  /**
   * 获取数据集的条数
   */
  def getCount(params: Map[String, String]): Long

  /**
   * 获取数据集的空间范围
   */
  def getBoundary(params: Map[String, String]): Envelope

  /**
   * 分区
   */
  def partition[RQ, RR, RT: ClassTag](dataSet: AtlasDataSet[Q, R, T],
                                      resultSchema: AtlasVectorSchema,
                                      vectorIndexMetadata: AtlasVectorIndexMetadata): AtlasDataSet[RQ, RR, RT]

  /**
   * Partitioning always produces a new dataset rather than rewriting the source.
   */
  override def isCreateNewDataSet: Boolean = true

  /**
   * 无具体的partitioner信息的索引元数据信息
   */
  def getResultIndexMetadataNoPartitioner(params: Map[String, String]): AtlasVectorIndexMetadata = {
    // `getRawOIDs` throws `ParamException` when `RAW_OID` is absent. Each entry pairs -1 with a
    // list of field names.
    val rawOid = params.getRawOIDs
    val oidFieldMap = new mutable.HashMap[String, (Int, Array[String])]()
    oidFieldMap.put(AtlasVectorIndex.RAW_OID, (-1, rawOid))
    // When splitting, `INDEX_FIELD` names the split field set by `checkParams`. Otherwise it
    // reuses the raw OID fields, so records stay indexed by their unique keys.
    if (isSplit)
      oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, Array(indexFieldOpt.get)))
    else
      oidFieldMap.put(AtlasVectorIndex.INDEX_FIELD, (-1, rawOid))

    AtlasVectorIndexMetadata(isSplit, oidFieldMap.toMap)
  }

  /**
   * 获取保存结果的数据Schema
   */
  override def getResultAtlasSchema(params: Map[String, String], resultName: AtlasDataName): AtlasSchema = {
    // Builds the result schema from the source schema, adding the split field when splitting.
    val originSchema = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
    val addField = new ArrayBuffer[(String, Class[_])]()
    if (isSplit)
      addField.append((indexFieldOpt.get, classOf[String]))

    val fieldNames = atlasVectorDataSet.getAtlasSchema.asInstanceOf[AtlasVectorSchema]
      .getAttributeDescriptors.asScala.map(_.getLocalName)
    //验证唯一值字段
    val rawOids = params.getRawOIDs
    // Unique-key fields are required, because they are what lets split pieces be joined back to
    // their original record.
    if (CollectionUtils.isEmpty(rawOids)) {
      val msg = s"获取到的唯一值不能为空!"
      throw new VerificationException(msg)
    }
    // Fails when `ArrayUtils.contains` reports the raw OID names as absent from the source
    // attributes. The message lists both sides to help correct the parameter.
    if (!ArrayUtils.contains(fieldNames.toArray, rawOids)) {
      val msg = s"设置的唯一值字段名称${rawOids.mkString(",")}不存在字段列表中:${fieldNames.mkString(",")}!"
      throw new VerificationException(msg)
    }

    // When not splitting, `addField` is empty and the schema keeps the source fields under
    // `resultName`.
    AtlasVectorSchemaUtils.addField(originSchema, resultName, addField)
  }

  /**
   * The result is labelled VECTOR even when the source was labelled TABLE.
   */
  override def generalLabels: Option[Map[String, String]] = Some(Map(
    DataManager.DATA_TYPE -> DataManager.DataType.VECTOR
  ))
}

/**
 * Holds the property keys and the implicit accessors that read them from a parameter map.
 */
object VectorDataSetPartitionProcess extends Serializable {
  val NAME = "partition"

  /**
   * 最大分区比例
   */
  val ATLAS_MAX_PARTITION_RATE: String = "atlas.process.partition.max.partition.rate"

  /**
   * 期望分区比例
   */
  val ATLAS_PREFER_PARTITION_RATE: String = "atlas.process.partition.prefer.rate"

  /**
   * 是否对矢量进行拆分，默认是false。矢量的split field按照以下顺序生成：如果没有指定，则按照split_field处理，对默认分区字段进行唯一值处理。如split_field_1
   */
  val IS_SPLIT: String = "atlas.process.partition.is.split"
  /**
   * 分区字段，如果不设置，会自动创建此字段
   */
  val SPLIT_NAME: String = "atlas.process.partition.split.name"
  /**
   * 唯一值字段，对应数据集中的唯一，用于对矢量进行复原拼接，必须指定
   */
  val RAW_OID: String = "atlas.process.partition.raw.oid"

  /**
   * Both values are ECQL strings that `RichVectorSparkPartitionParams` parses against the schema
   * into filters.
   */
  val PARTITION_DATA_COUNT: String = "atlas.process.vector.spark.partition.data.count" // cql
  val PARTITION_DATA_BOUNDARY: String = "atlas.process.vector.spark.partition.data.boundary" // cql

  val DEFAULT_SPLIT_NAME: String = "split_field"

  /**
   * Each accessor returns None when its key is absent; otherwise it parses the stored ECQL with
   * `FastFilterFactory` against the given schema.
   */
  implicit class RichVectorSparkPartitionParams(params: Map[String, String]) {
    def getPartitionDataCount(atlasVectorSchema: AtlasVectorSchema): Option[Filter] =
      params.get(PARTITION_DATA_COUNT).map(ecql => FastFilterFactory.toFilter(atlasVectorSchema, ecql))

    def getPartitionDataBoundary(atlasVectorSchema: AtlasVectorSchema): Option[Filter] =
      params.get(PARTITION_DATA_BOUNDARY).map(ecql => FastFilterFactory.toFilter(atlasVectorSchema, ecql))
  }

  implicit class RichVectorPartitionParams(params: Map[String, String]) {
    /**
     * A missing `IS_SPLIT` means false. A value other than true or false makes `toBoolean` throw
     * `IllegalArgumentException`.
     */
    def isSplit: Boolean = params.get(IS_SPLIT).exists(_.toBoolean)

    /**
     * commons-lang3 `split` treats adjacent commas as one separator, so "a,,b" yields a and b with
     * no empty name.
     */
    def getRawOIDs: Array[String] =
      params.get(RAW_OID).map(rawIds => {
        StringUtils.split(rawIds, ",")
      }).getOrElse {
        val msg = s"必须指定唯一标识字段"
        throw new ParamException(msg)
      }

    /**
     * Returns only the user-supplied name; uniqueness against existing fields is resolved in
     * `checkParams`.
     */
    def getIndexField: Option[String] = params.get(SPLIT_NAME)
  }

}
