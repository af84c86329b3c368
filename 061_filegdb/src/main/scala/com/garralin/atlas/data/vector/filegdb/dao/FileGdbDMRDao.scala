/*
 * Reads FileGDB layers as features, one row range at a time. partition splits each layer of the
 * vector schema into parameter maps, each holding a layer index and a half-open row range. query
 * takes one such map and deserializes that layer's table and index headers from the feature type's
 * user data. It then opens the table and tablx inputs through the storage self-type and turns the
 * rows into filtered, transformed features. getFilter merges an optional CQL parameter with the
 * schema's query range, and afterRead clears the schema state that the other methods depend on.
 */
package com.garralin.atlas.data.vector.filegdb.dao

import com.garralin.atlas.common.config.AtlasSystemProperties.SystemProperty
import com.garralin.atlas.common.error.{NotFoundException, NotSupportException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.number.NumberRange
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataName}
import com.garralin.atlas.data.common.dataset.AtlasDataSetProvider
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.feature.sf.Transform.getTransform
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.FileGdb._
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.FileGdb.HeaderOpt.{GDB_TABLE_HEADER, GDB_TABLX_HEADER}
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.index.GDBIndexHeader
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.table.GDBTableHeader
import com.garralin.atlas.data.vector.filegdb.storage.common.FileGdbStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.geotools.filter.LiteralExpressionImpl
import org.geotools.filter.spatial.IntersectsImpl
import org.locationtech.geomesa.filter.expression.FastPropertyName
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.opengis.filter.Filter

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer
import scala.util.Try

/**
 * The self-type requires a FileSystemStorageInfo mix-in, which supplies the storage path and opens
 * the layer inputs.
 */
abstract class FileGdbDMRDao[F](storageParams: Map[String, String]) extends AtlasDataModelRDao with LazyLogging {
  this: FileSystemStorageInfo[F] =>

  val atlasVectorSchema: AtlasVectorSchema = aSchema.asInstanceOf[AtlasVectorSchema]
  val storagePath: String = _getStoragePath(storageParams)
  //根据参数确定来 用stream 还是 into memory
  val STREAM_READ: Boolean = new SystemProperty("atlas.data.read.stream").toBoolean.getOrElse(false)


  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Iterator[T] = {
    // The partition index picks one of the schema's feature types; a missing key fails in
    // Map.apply, and a non-numeric value fails in toInt.
    val elementSft = atlasVectorSchema.getSimpleFeatureTypes(params(FileGdbDMRDao.GDB_PARTITION_INDEX).toInt)
    val currentDataName = new AtlasDataName(elementSft.getName.getNamespaceURI, elementSft.getName.getLocalPart)

    val layerPathPrefix = elementSft.getUserData.get(FileGdbStorageInfo.GDB_LAYER_PATH_PREFIX).asInstanceOf[String]
    val targetSft = atlasVectorSchema
    val filter = getFilter(params)
    val gdbTableHeader = GDBTableHeader.deserialize(
      elementSft.getAttributeDescriptors.asScala,
      elementSft.getUserData.get(GDB_TABLE_HEADER).asInstanceOf[String]
    )
    val gdbIndexHeader = GDBIndexHeader.deserialize(
      elementSft.getUserData.get(GDB_TABLX_HEADER).asInstanceOf[String]
    )

    val numberRange = NumberRange(
      params(FileGdbDMRDao.PARTITION_NUM_START_INDEX).toInt,
      params(FileGdbDMRDao.PARTITION_NUM_END_INDEX).toInt
    )

    // The table and tablx inputs share the layer path prefix and differ only in suffix.
    val tableInput = _getStandardInput(layerPathPrefix + "." + TABLE_SUFFIX, storageParams)
    val tablxInput = _getStandardInput(layerPathPrefix + "." + TABLX_SUFFIX, storageParams)
    val transform = getTransform(elementSft, targetSft)

    // The range is half-open: start 250 and end 500 read 250 rows, beginning at row 250.
    val numRowsToRead = numberRange.endNumber - numberRange.startNumber

    // If the row iterator cannot be built, nothing will own the inputs, so both are closed and the
    // original error is rethrown; Try keeps a failing close from hiding that error.
    val rowIterator = try {
      getRowIterator(tableInput, tablxInput, gdbTableHeader, gdbIndexHeader, numberRange.startNumber, numRowsToRead)

    } catch {
      case e: Throwable =>
        Try(tableInput.close())
        Try(tablxInput.close())
        throw e
    }

    logger.info(s"开始读取:${AtlasDataName.serializable(currentDataName)}," +
      s"id范围：(${numberRange.startNumber},${numberRange.endNumber})")

    val endMessage = s"${AtlasDataName.serializable(currentDataName)}," +
      s"id范围：(${numberRange.startNumber},${numberRange.endNumber})，读取完成!"

    // In memory mode the inputs are closed and the end message is logged in the finally block as
    // soon as getSimpleFeatureIterator returns. Any reading of rows must therefore be done by
    // then.
    if (!STREAM_READ) {
      try {
        getSimpleFeatureIterator(currentDataName, targetSft,
          transform, gdbTableHeader, rowIterator, filter).asInstanceOf[Iterator[T]]
      }
      finally {
        Try(tableInput.close())
        Try(tablxInput.close())
        logger.info(endMessage)
      }
    }
    else {
      // In stream mode the inputs and the end message are passed to the stream iterator instead of
      // being closed here.
      getSimpleFeatureStreamIterator(currentDataName, targetSft, transform,
        gdbTableHeader, rowIterator, filter, tableInput, tablxInput, null, null, endMessage).asInstanceOf[Iterator[T]]
    }
  }

  /**
   * Gives the CQL filter ANDed with the range filter, the CQL filter alone, the range filter
   * alone, or Filter.INCLUDE. An empty CQL string counts as absent.
   */
  def getFilter(params: Map[String, String]): Filter = {

    // The geometry attribute's position is given to FastPropertyNameAttribute along with its name.
    val geomIndex = atlasVectorSchema.indexOf(atlasVectorSchema.getGeomField)
    val selectRangeFilter = atlasVectorSchema.getQueryRange.map { geo =>
      // Keeps features whose geometry field intersects the query range, given as a WKT literal.
      new IntersectsImpl(new FastPropertyName.FastPropertyNameAttribute(atlasVectorSchema.getGeomField, geomIndex),
        new LiteralExpressionImpl(WktUtils.write(geo)))
    }

    val filter = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL)
      .filter(StringUtils.isNotEmpty)
      .map(ecql => {
        var filter = FastFilterFactory.toFilter(atlasVectorSchema, ecql)
        if (selectRangeFilter.isDefined)
          filter = FastFilterFactory.factory.and(filter, selectRangeFilter.get)

        filter
      }).getOrElse({
      if (selectRangeFilter.isDefined)
        selectRangeFilter.get
      else
        Filter.INCLUDE
    })
    filter
  }

  /**
   * Each returned map is one unit of work for query, carrying the CQL text, the feature type index
   * and the start and end row.
   */
  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Array[Map[String, String]] = {
    val cql = params.getOrElse(AtlasVectorSchema.SCHEMA_FILTER_CQL, null)
    val sfts = atlasVectorSchema.getSimpleFeatureTypes
    val partitionMode = params.get(FileGdbDMRDao.GDB_PARTITION_MODE)

    val arrayBuffer = new ArrayBuffer[Map[String, String]]

    partitionMode match {
      case Some(FileGdbDMRDao.PARTITION_BY_NUM) =>
        // -1 marks that no preferred partition count was given.
        var preferPartitionNum = -1

        if (params.contains(AtlasDataSetProvider.PREFER_PARTITION_NUM)) {
          preferPartitionNum = params(AtlasDataSetProvider.PREFER_PARTITION_NUM).toInt
        }
        for (elementSftIndex <- sfts.indices) {
          // The per-partition row count is looked up inside the loop, so a missing key throws
          // NotFoundException only when the schema has at least one feature type.
          var numberPerData = params.getOrElse(FileGdbDMRDao.GDB_PARTITION_PARAMS,
            throw new NotFoundException("没有找到读取数据时，单个数据划分参数!")
          ).toInt

          val gdbIndexHeader = GDBIndexHeader.deserialize(
            sfts(elementSftIndex).getUserData.get(GDB_TABLX_HEADER).asInstanceOf[String]
          )

          val recordCount = gdbIndexHeader.maxRows
          var numPartitions = Math.ceil(recordCount.toDouble / numberPerData).toInt

          // A preferred count applies only when it exceeds 1.2 times the computed count. Example
          // with 1000 rows at 300 per partition, which gives 4: a preference of 10 (above 4.8 and
          // at most 1000) gives 10 partitions of 100. A preference of 2000 exceeds the row count,
          // so it gives 5 rows each and 200 partitions. A preference of 4 is ignored.
          if (preferPartitionNum != -1 && preferPartitionNum > 1.2 * numPartitions) {
            if (preferPartitionNum > recordCount) {
              //给定的分区过多，则默认5条数据一个分区
              numberPerData = 5
              numPartitions = Math.ceil(recordCount.toDouble / numberPerData).toInt
            }
            else {
              numPartitions = preferPartitionNum
              numberPerData = Math.ceil(recordCount.toDouble / numPartitions).toInt
            }
          }

          var baseParams = Map(
            AtlasVectorSchema.SCHEMA_FILTER_CQL -> cql,
            FileGdbDMRDao.GDB_PARTITION_INDEX -> s"$elementSftIndex"
          )

          // A layer with no more rows than one partition holds, including an empty layer, gets the
          // single range 0 to recordCount.
          if (recordCount <= numberPerData) {
            arrayBuffer.append(Map(
              FileGdbDMRDao.PARTITION_NUM_START_INDEX -> s"0",
              FileGdbDMRDao.PARTITION_NUM_END_INDEX -> s"$recordCount") ++ baseParams
            )
          }
          else {
            // Rows are spread evenly across the partitions. 1000 rows at 300 per partition give 4
            // ranges of 250. 1001 rows give a step of 251, so the ranges start at 0, 251, 502 and
            // 753, and the last one is cut off at 1001.
            val partitionNum = Math.ceil(recordCount.toDouble / numberPerData).toInt
            val perPartitionNum = (recordCount.toFloat / partitionNum).ceil.toInt
            for (index <- 0 until(recordCount, perPartitionNum)) {
              val endId = Math.min(index + perPartitionNum, recordCount)
              arrayBuffer.append(Map(
                FileGdbDMRDao.PARTITION_NUM_START_INDEX -> s"${index}",
                FileGdbDMRDao.PARTITION_NUM_END_INDEX -> s"${endId}") ++ baseParams
              )
            }
          }
        }
        arrayBuffer.toArray

      // Any mode other than number_per_partition is rejected.
      case Some(value) =>
        throw new NotSupportException(s"不支持当前读取划分模式:${value}")
      // With no mode set, each feature type becomes one partition covering all of its rows.
      case None =>
        //按数据划分，不分块
        for (index <- 0 until sfts.length) {

          val gdbIndexHeader = GDBIndexHeader.deserialize(
            sfts(index).getUserData.get(GDB_TABLX_HEADER).asInstanceOf[String]
          )
          val recordCount = gdbIndexHeader.maxRows

          arrayBuffer.append(
            Map(
              AtlasVectorSchema.SCHEMA_FILTER_CQL -> cql,
              FileGdbDMRDao.GDB_PARTITION_INDEX -> s"$index",
              FileGdbDMRDao.PARTITION_NUM_START_INDEX -> s"0",
              FileGdbDMRDao.PARTITION_NUM_END_INDEX -> s"$recordCount"
            )
          )
        }
        arrayBuffer.toArray
    }

  }

  /**
   * Clears the schema's origin name, feature type list and feature type user data. partition and
   * query read that state, so they need to run before this.
   */
  override def afterRead(): Unit = {
    atlasVectorSchema.setOriginDataName(null)
    atlasVectorSchema.setSimpleFeatureTypes(null)
    atlasVectorSchema.getSimpleFeatureType.getUserData.clear()
  }
}

/**
 * Parameter keys that partition writes and query reads, plus the partition mode name and its size
 * parameter.
 */
object FileGdbDMRDao {
  val GDB_BASE_PATH = "gdb.base.path"
  val GDB_PARTITION_INDEX = "gdb.partition.index"
  val GDB_READ_PROCESS = "gdb.read.process"

  val GDB_PARTITION_MODE = "gdb.partition.mode"
  val GDB_PARTITION_PARAMS = "gdb.partition.params"
  val PARTITION_BY_NUM = "number_per_partition"
  val PARTITION_NUM_START_INDEX = "gdb.partition.num.start.index"
  val PARTITION_NUM_END_INDEX = "gdb.partition.num.end.index"
}
