/*
 * Reads a JDBC table as a vector dataset in partitions. partition counts the rows that match the
 * optional CQL filter. It splits them into record-offset ranges or into equal value ranges of an
 * integral column, giving one param map per partition. query turns one such map into a GeoTools
 * Query and converts each row to the target schema. Each call opens and disposes its own data
 * store over a reference-counted pooled data source.
 */
package com.garralin.atlas.data.vector.jdbc.dao

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataName}
import com.garralin.atlas.data.common.dataset.AtlasDataSetProvider
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcDelegate
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcParams.{DRIVER_PARAM_MAP, SINGLE_MODIFY_PARAMS, addDataSource}
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.vector.jdbc.storage.common.JdbcStorageInfo
import com.garralin.atlas.data.vector.jdbc.storage.common.JdbcStorageInfo.{ATLAS_JDBC_DRIVER_PREFIX, RichQueryParams}
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.data.vector.jdbc.common.JdbcPoolManager
import org.apache.commons.lang3.StringUtils
import org.geotools.data.{Query, Transaction}
import org.geotools.factory.CommonFactoryFinder
import org.geotools.jdbc.{AttributeRange, JDBCDataStore, JDBCDataStoreFactory, ScalaGeoToolsJdbcProxyUtils}
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}
import org.opengis.filter.Filter

import java.sql.Connection
import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

/**
 * JDBC矢量数据读取: 按记录数(或分区字段的取值范围)划分分区, 逐分区读取表中的要素
 *
 * @param schema 数据结构(getSchema得到, 含原始表结构)
 * @param params 读取参数及数据库连接参数
 */
class JdbcDMRDao(schema: AtlasSchema, params: Map[String, String]) extends AtlasDataModelRDao with LazyLogging {

  override var aSchema: AtlasSchema = schema

  private def atlasVectorSchema: AtlasVectorSchema = aSchema.asInstanceOf[AtlasVectorSchema]

  /**
   * SINGLE_MODIFY_PARAMS keys are dropped, and DRIVER_PARAM_MAP is appended last, so its entries
   * replace the same keys from params.
   */
  private val driverConnectParams: Map[String, String] = params.filterKeys(k => !SINGLE_MODIFY_PARAMS.contains(k)) ++ DRIVER_PARAM_MAP

  /** 原始表结构 */
  private def storageSft: SimpleFeatureType = Option(atlasVectorSchema.getSimpleFeatureTypes).flatMap(_.headOption)
    .getOrElse(atlasVectorSchema.getSimpleFeatureType)

  private def tableName: String = Option(atlasVectorSchema.getOriginDataName).map(_.localName)
    .filter(StringUtils.isNotEmpty).getOrElse(storageSft.getTypeName)

  /**
   * Runs fn on a data store over the pooled data source of these connection params.
   */
  private def withDataStore[T](fn: JDBCDataStore => T): T = {
    val factory = ScalaGeoToolsJdbcDelegate.getDataStoreFactorySpi[JDBCDataStoreFactory](driverConnectParams)
    val datasourceId = ATLAS_JDBC_DRIVER_PREFIX + ScalaGeoToolsJdbcDelegate.getDataStoreUrl(factory, driverConnectParams)
    // Raises the id's user count; getJdbcDataSource is evaluated only when no pool is registered
    // under the id, because the argument is by-name.
    val dataSource = JdbcPoolManager.getDataSource(datasourceId, ScalaGeoToolsJdbcDelegate.getJdbcDataSource(driverConnectParams))
    try {
      val (ds, _) = ScalaGeoToolsJdbcDelegate.getGeoToolsDataStore[JDBCDataStore](addDataSource(driverConnectParams, dataSource), factory)
      try {
        fn(ds)
      } finally {
        // Detaches the pooled source before dispose, leaving its closing to removeDataSource
        // below, which closes the pool only when its last user leaves.
        ScalaGeoToolsJdbcProxyUtils.setNullDataSource(ds)
        ds.dispose()
      }
    } finally {
      JdbcPoolManager.removeDataSource(datasourceId)
    }
  }

  /** The CQL filter of the params (on the storage type), or INCLUDE. */
  private def getFilter(queryParams: Map[String, String]): Filter = {
    queryParams.get(AtlasVectorSchema.SCHEMA_FILTER_CQL).filter(StringUtils.isNotEmpty)
      .map(cql => FastFilterFactory.toFilter(storageSft, cql)).getOrElse(Filter.INCLUDE)
  }

  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R], queryParams: Map[String, String]): Iterator[T] = {
    val sft = storageSft
    var filter = getFilter(queryParams)
    val query = new Query(tableName)
    // A column range takes precedence: when both range and offset keys are present, only the range
    // is applied.
    if (queryParams.contains(JdbcStorageInfo.IndexOpt.INDEX_NAME)) {
      // 按分区字段的取值范围 [min, max) 读取
      val range = queryParams.getIndexRange
      val ff = CommonFactoryFinder.getFilterFactory2()
      val property = ff.property(range.getAttributeName)
      // The range is min-inclusive and max-exclusive and is ANDed with the CQL filter; for range
      // [5, 9) rows with values 5 to 8 are read.
      filter = ff.and(java.util.Arrays.asList(filter,
        ff.greaterOrEqual(property, ff.literal(range.getMin)), ff.less(property, ff.literal(range.getMax))))
    } else if (queryParams.contains(JdbcDMRDao.PARTITION_NUM_START_INDEX)) {
      // 按记录序号范围 [start, end) 读取
      val start = queryParams(JdbcDMRDao.PARTITION_NUM_START_INDEX).toInt
      // The end key must be present whenever the start key is, or apply throws; start 20000 and
      // end 40000 skip 20000 rows and read up to 20000.
      val end = queryParams(JdbcDMRDao.PARTITION_NUM_END_INDEX).toInt
      query.setStartIndex(start)
      query.setMaxFeatures(Math.max(0, end - start))
    }
    query.setFilter(filter)

    val targetSft: SimpleFeatureType = atlasVectorSchema
    val transform = Transform.getTransform(sft, targetSft)
    val builder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(targetSft)
    logger.info(s"开始读取表:$tableName, 条件:${query.getFilter}, 起始:${query.getStartIndex}, 条数:${query.getMaxFeatures}")
    val features = withDataStore { ds =>
      val reader = ds.getFeatureReader(query, Transaction.AUTO_COMMIT)
      try {
        // Rows are buffered because the store is disposed when withDataStore returns; a lazy
        // iterator would outlive its reader, so a whole partition is held in memory.
        val buffer = new ArrayBuffer[SimpleFeature]()
        while (reader.hasNext) {
          val sf = reader.next()
          buffer += SimpleFeatureBuilderUtils.createSimpleFeature(builder, transform.eval(sf.getAttributes.asScala), sf.getID)
        }
        buffer
      } finally {
        reader.close()
      }
    }
    // Unchecked cast: the elements are SimpleFeature, so callers must use T = SimpleFeature.
    features.iterator.asInstanceOf[Iterator[T]]
  }

  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R], partitionParams: Map[String, String]): Array[Map[String, String]] = {
    val cql = partitionParams.getOrElse(AtlasVectorSchema.SCHEMA_FILTER_CQL, null)
    val baseParams = Map(AtlasVectorSchema.SCHEMA_FILTER_CQL -> cql).filter(_._2 != null)
    // Without a mode there is one partition carrying only the filter, which query reads whole; any
    // mode other than PARTITION_BY_NUM is refused.
    partitionParams.get(JdbcDMRDao.JDBC_PARTITION_MODE) match {
      case Some(JdbcDMRDao.PARTITION_BY_NUM) =>
        val numberPerData = partitionParams.getOrElse(JdbcDMRDao.JDBC_PARTITION_PARAMS, "20000").toInt
        val filter = getFilter(partitionParams)
        val partitionColumn = partitionParams.get(JdbcStorageInfo.ATLAS_PARTITION_COLUMN).filter(StringUtils.isNotEmpty)
        withDataStore { ds =>
          val source = ds.getFeatureSource(tableName)
          val query = new Query(tableName, filter)
          var count = source.getCount(query)
          // getCount may return a negative value when it cannot count cheaply; the matching
          // features are then counted directly.
          if (count < 0) count = source.getFeatures(query).size()
          var numPartitions = Math.max(1, Math.ceil(count.toDouble / numberPerData).toInt)
          if (partitionParams.contains(AtlasDataSetProvider.PREFER_PARTITION_NUM)) {
            val prefer = partitionParams(AtlasDataSetProvider.PREFER_PARTITION_NUM).toInt
            // A preferred count applies only above 1.2 times the computed one and is capped at the
            // row count (at least 1); computed 3 with prefer 4 becomes 4, with prefer 3 stays 3.
            if (prefer > 1.2 * numPartitions) numPartitions = Math.min(prefer, Math.max(1, count))
          }
          partitionColumn match {
            case Some(column) =>
              // 分区字段的取值范围平均划分
              val (min, max) = columnRange(ds, column)
              // columnRange takes its bounds from the whole table, not the filtered rows, and
              // returns (1, 0) when empty; the single range [0, 0) then matches no row.
              if (min > max) {
                Array(baseParams.addIndexRange(new AttributeRange(column, 0L, 0L)))
              } else {
                // Values from min to max split into ranges of this step, the last ending at max +
                // 1; min 1, max 10 and 3 partitions give step 4 and ranges [1, 5), [5, 9), [9,
                // 11).
                val step = Math.max(1L, Math.ceil((max - min + 1).toDouble / numPartitions).toLong)
                (min to max by step).map(lo => baseParams.addIndexRange(new AttributeRange(column, lo, Math.min(lo + step, max + 1)))).toArray
              }
            case None =>
              // Offsets step by this size, and the last end is capped at count; 45000 rows in 3
              // partitions give [0, 15000), [15000, 30000), [30000, 45000), while a count within
              // one partition, including zero, gives [0, count).
              val perPartition = Math.max(1, Math.ceil(count.toDouble / numPartitions).toInt)
              if (count <= perPartition) {
                Array(baseParams ++ Map(JdbcDMRDao.PARTITION_NUM_START_INDEX -> "0", JdbcDMRDao.PARTITION_NUM_END_INDEX -> s"$count"))
              } else {
                (0 until(count, perPartition)).map(start => baseParams ++ Map(
                  JdbcDMRDao.PARTITION_NUM_START_INDEX -> s"$start",
                  JdbcDMRDao.PARTITION_NUM_END_INDEX -> s"${Math.min(start + perPartition, count)}")).toArray
              }
          }
        }
      case Some(value) => throw NotSupportException(s"不支持当前读取划分模式:$value")
      case None => Array(baseParams)
    }
  }

  /** Min and max of an integral column (min > max when the table is empty). */
  private def columnRange(ds: JDBCDataStore, column: String): (Long, Long) = {
    val dialect = ds.getSQLDialect
    val cx: Connection = ds.getDataSource.getConnection
    try {
      val st = cx.createStatement()
      try {
        val rs = st.executeQuery(s"SELECT MIN(${dialect.escapeName(column)}), MAX(${dialect.escapeName(column)}) FROM " +
          dialect.qualify(Option(ds.getDatabaseSchema).getOrElse(dialect.getDefaultSchema), tableName))
        rs.next()
        // The aggregate always returns one row; a null MIN means no non-null values and becomes
        // (1, 0), so callers see min > max. Values are read as longs, so the column must be
        // integral.
        if (rs.getObject(1) == null) (1L, 0L) else (rs.getLong(1), rs.getLong(2))
      } finally st.close()
    } finally cx.close()
  }

  /**
   * Nothing to release: each query and partition call has already disposed its store and pool
   * reference.
   */
  override def afterRead(): Unit = {
  }
}

object JdbcDMRDao {
  val JDBC_PARTITION_MODE = "atlas.data.vector.jdbc.partition.mode"
  val JDBC_PARTITION_PARAMS = "atlas.data.vector.jdbc.partition.params"
  val PARTITION_BY_NUM = "number_per_partition"
  val PARTITION_NUM_START_INDEX = "atlas.data.vector.jdbc.partition.num.start.index"
  val PARTITION_NUM_END_INDEX = "atlas.data.vector.jdbc.partition.num.end.index"
}
