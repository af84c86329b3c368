/*
 * Writes streams of simple features into JDBC tables through GeoTools, and before writing it plans
 * per-task parameter maps and creates the target tables. partition runs first. In attribute mode
 * it creates one table per distinct combination of partition-field values. It stamps every
 * returned map with the data store URL as DATA_TASK_ID, and write later uses that id to key its
 * pooled data source. write converts each input feature to createSchema, copies it into a GeoTools
 * feature writer, and gathers the count, envelope and geometry kind as result metadata.
 */
package com.garralin.atlas.data.vector.jdbc.dao

import com.garralin.atlas.common.error.{NotFoundException, NotImplementedException, NotSupportException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelWDao.{STORAGE_NAME_DELIMITER, STORAGE_NAME_RULE, STORAGE_NAME_RULE_PLACEHOLDERS}
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.data.common.data.AtlasDataModelWDao
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import org.json4s._
import org.json4s.jackson.Serialization._

import com.garralin.atlas.data.common.data.AtlasDataModelDao.DATA_TASK_ID
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo.{STORAGE_IS_APPEND, STORAGE_WRITE_FORCE}
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcDelegate
import com.garralin.atlas.data.storage.jdbc.common.ScalaGeoToolsJdbcParams.{DRIVER_PARAM_MAP, SINGLE_MODIFY_PARAMS, addDataSource}
import com.garralin.atlas.data.vector.jdbc.storage.common.JdbcStorageInfo.{ATLAS_CREATE_SPATIAL_INDEX, ATLAS_JDBC_DRIVER_PREFIX, RichCreateSchemaParam}
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import com.garralin.data.vector.jdbc.common.{FeatureWriterDelegate, JdbcHelper, JdbcPoolManager}
import org.apache.commons.lang3.StringUtils
import org.geotools.data.store.ContentDataStoreUtils
import org.geotools.data.Transaction
import org.geotools.jdbc.JDBCDataStoreFactory
import org.geotools.jdbc.{JDBCDataStore, ScalaGeoToolsJdbcProxyUtils}
import org.locationtech.jts.geom.Envelope
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters._
import scala.util.Try

/**
 * storageSchema describes the incoming features and createSchema the written table. Both must be
 * vector schemas, because the casts below throw ClassCastException otherwise. storageParams
 * carries the raw connection settings.
 */
class JdbcDMWDao(override var storageDataName: AtlasDataName,
                 override var storageSchema: AtlasSchema,
                 override var createSchema: AtlasSchema,
                 storageParams: Map[String, String]) extends AtlasDataModelWDao with LazyLogging {

  val storageVectorSchema: AtlasVectorSchema = storageSchema.asInstanceOf[AtlasVectorSchema]
  val createVectorSchema: AtlasVectorSchema = createSchema.asInstanceOf[AtlasVectorSchema]

  /**
   * Connection parameters for the data store factory: the single-modify keys are dropped, then
   * DRIVER_PARAM_MAP is appended, so its entries override same-named keys from storageParams.
   */
  val driverConnectParams: Map[String, String] = storageParams.filterKeys(k => !SINGLE_MODIFY_PARAMS.contains(k)) ++ DRIVER_PARAM_MAP

  /**
   * 以追加模式写
   */
  override def writeAppend[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    //TODO 判断表存在，表结构一致
    write(data, params)
  }

  /**
   * 更新索引
   */
  override def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit = {
    //TODO 矢量表创建索引
    throw NotImplementedException("未实现当前方法")
  }

  /**
   * 以覆盖模式写
   */
  override def writeCreate[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    //TODO DDL自动建表
    write(data, params)
  }

  /**
   * Consumes the iterator once and returns metadata for what was written. An empty iterator
   * returns the initial metadata without touching the database. partitionParam must hold a
   * partition id, or the .get below throws NoSuchElementException.
   */
  def write[T](data: Iterator[T], partitionParam: Map[String, String]): AtlasResultMetadata = {
    if (!data.hasNext)
      return AtlasVectorResultMetadata.getInitMetadata

    val partitionMode = partitionParam.getPartitionMode
    // The pool key is built from the DATA_TASK_ID that partition put into the params, defaulting
    // to "1". The outer finally removes this same key from the pool.
    val datasourceId = "OUTPUT:" + partitionParam.getOrElse(DATA_TASK_ID, "1")
    val partitionId = partitionParam.getPartitionId.get

    // Here the pooled data source is built from the full storageParams rather than
    // driverConnectParams.
    val dataSource = JdbcPoolManager.getDataSource(datasourceId, ScalaGeoToolsJdbcDelegate.getJdbcDataSource(storageParams))
    val ingestDataParams = addDataSource(storageParams, dataSource)
    val geoToolsDataStore = ScalaGeoToolsJdbcDelegate.getGeoToolsDataStore[JDBCDataStore](ingestDataParams, null)
    val (ds, _) = geoToolsDataStore

    try {
      // Transform maps a storage-schema attribute list onto the create schema. bytesIndex records
      // the create-schema positions whose binding is byte[] or a subtype.
      val transform = Transform.getTransform(storageVectorSchema, createVectorSchema)
      //byte[]类型字段的位置，写入时为空值填充空数组
      val bytesIndex = (0 until createVectorSchema.getAttributeCount)
        .filter(i => classOf[Array[Byte]].isAssignableFrom(createVectorSchema.getType(i).getBinding)).toArray

      val simpleFeatureBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(createVectorSchema)
      // The dialect check uses reflection, so the Oracle module is optional. If the class cannot
      // be loaded, autoUpper is false; otherwise it is true when the store's dialect is that class
      // or a subclass.
      val autoUpper = Try(Class.forName("org.geotools.data.oracle.OracleDialect")).toOption.exists(_.isAssignableFrom(ds.getSQLDialect.getClass))

      // Missing key means false; a non-boolean value makes toBoolean throw
      // IllegalArgumentException.
      val autoLower = partitionParam.get(JdbcDMWDao.JDBC_AUTO_LOWER).exists(_.toBoolean)

      // Uppercase wins over lowercase: on an Oracle dialect "Name" becomes "NAME" even when
      // auto-lower is set. Null or empty names pass through unchanged.
      val formatField = (s: String) => {
        if (StringUtils.isNotEmpty(s)) {
          if (autoUpper) {
            s.toUpperCase()
          } else if (autoLower) {
            s.toLowerCase()
          } else {
            s
          }
        } else {
          s
        }
      }

      val hasShape = createVectorSchema.getGeometryDescriptor != null

      // Builds the target feature from the transformed attributes, keeping the source id. It then
      // copies each property by position onto prepareSf, the writer's pending row, under the
      // case-adjusted column name. Null byte[] values become empty arrays, while nulls of other
      // types stay null.
      def fillFeature(sf: SimpleFeature, prepareSf: SimpleFeature): Unit = {
        val targetSf = SimpleFeatureBuilderUtils.createSimpleFeature(simpleFeatureBuilder, transform.eval(sf.getAttributes.asScala), sf.getID)
        val targetProperties = targetSf.getProperties.toArray
        //逐个属性赋值
        var propertyIndex = 0
        while (propertyIndex < targetProperties.length) {
          val targetProperty = targetProperties(propertyIndex).asInstanceOf[org.opengis.feature.Property]
          if (targetProperty != null) {
            var value = targetProperty.getValue
            // TODO 添加更多类型，现在只填充了byte[]
            //byte[]类型的属性值为空时填充空数组
            if (bytesIndex != null && bytesIndex.nonEmpty && bytesIndex.contains(propertyIndex) && targetProperty.getValue == null) {
              value = Array.empty[Byte]
            }
            prepareSf.setAttribute(formatField(targetProperty.getName.getLocalPart), value)
          }
          propertyIndex += 1
        }
      }

      // Drives the whole iterator through writeOne. n counts every feature. For non-null default
      // geometries the envelope grows to cover them, geoType merges each geometry class, and
      // geometryType keeps the highest JTS dimension. Example: a point, then a polygon gives
      // max(-1, 0, 2) = 2. With no geometries it stays -1 and the envelope stays null.
      def accumulate(writeOne: SimpleFeature => Unit): AtlasVectorResultMetadata = {
        var n = 0
        val envelope = new Envelope()
        var geometryType = -1
        var geoType = 0.toByte

        while (data.hasNext) {
          //目标数据SimpleFeature
          val sf = data.next().asInstanceOf[SimpleFeature]
          writeOne(sf)
          n += 1

          if (hasShape && sf.getDefaultGeometry != null) {
            envelope.expandToInclude(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal)
            geoType = AtlasVectorResultMetadata.mergeGeometryClass(AtlasVectorResultMetadata.getGeoType(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry]), geoType)
            geometryType = Math.max(geometryType, sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getDimension)
          }
        }

        AtlasVectorResultMetadata(true, envelope, n, geometryType, geoType)
      }

      partitionMode match {
        case Some(PARTITION_MODE_ATTRIBUTE) => {
          // The rule defaults to the bare placeholder, so table names are then just the joined
          // values. Text before the placeholder becomes the prefix and text after it the suffix.
          val nameRule = partitionParam.getOrElse(STORAGE_NAME_RULE, STORAGE_NAME_RULE_PLACEHOLDERS)
          val namePlaceholderIndex = nameRule.indexOf(STORAGE_NAME_RULE_PLACEHOLDERS)
          if (namePlaceholderIndex == -1)
            throw NotFoundException(s"不能找到命名规则中的占位符:${STORAGE_NAME_RULE_PLACEHOLDERS}")

          val namePrefix = nameRule.substring(0, namePlaceholderIndex)
          val nameSuffix = nameRule.substring(namePlaceholderIndex + 1)
          val nameDelimiter = partitionParam.getOrElse(STORAGE_NAME_DELIMITER, "_")
          // Example: prefix "road_", empty suffix, delimiter "_", fields "kind,lvl" with values
          // "A" and null give "road_A_" followed by the unidentified marker.
          val makeName = (candidateName: String) => s"$namePrefix$candidateName$nameSuffix"
          //没有识别到的字段用一个统一的串替换，不使用null
          val unidentified = partitionParam.getOrElse(DATASET_PARTITION_FIELD_UNIDENTIFIED, PARTITION_MODE_ATTRIBUTE_UNIDENTIFIED)

          val attributeString = getPartitionFieldParam(partitionParam)
          val attributeNames = attributeString.split(",")
          // Every name in the comma-separated list must exist in the storage schema. The error
          // lists the missing ones.
          val attributeIndexes = attributeNames.map(s => storageVectorSchema.indexOf(s))
          if (attributeIndexes.contains(-1))
            throw NotFoundException(s"数据集中不包含设置字段:${attributeIndexes.zip(attributeNames).filter(_._1 == -1).map(_._2).mkString(",")}")

          // Holds the open writer and its table name. writeOne closes and replaces it whenever
          // consecutive features map to a different table. Input grouped by partition values
          // therefore opens each table once, while interleaved values reopen writers repeatedly.
          var currentWriter: (String, FeatureWriterDelegate) = null
          val writeOne = (sf: SimpleFeature) => {
            // Values are read from the source feature by storage-schema index, before the
            // transform is applied.
            val writerKey = makeName(attributeIndexes.map(i => sf.getAttribute(i))
              .map(v => if (v == null) unidentified else v.toString).mkString(nameDelimiter))
            val isChangeWriter = (currentWriter != null) && !StringUtils.equals(currentWriter._1, writerKey)
            if (isChangeWriter) {
              //分区字段发生变化，关闭上一个writer
              currentWriter._2.close()
            }
            if ((currentWriter == null) || isChangeWriter) {
              val transaction = Transaction.AUTO_COMMIT
              // Appends to a table named writerKey, which must already exist, as created by
              // partition. Each row auto-commits.
              val featureWriter = ContentDataStoreUtils.getFeatureWriterAppend(ds, writerKey, transaction)
              currentWriter = (writerKey, new FeatureWriterDelegate(featureWriter, transaction))
            }

            val prepareSf = currentWriter._2.next
            fillFeature(sf, prepareSf)
            //写入sf
            currentWriter._2.write()
          }

          // The finally block closes the last writer, then detaches the data source before
          // dispose. The outer finally then sees a null data source and skips its own release.
          try {
            accumulate(writeOne)
          } finally {
            //最后一个写入的writer，记得关闭
            if (currentWriter != null) {
              currentWriter._2.close()
            }
            //将数据存储中的数据源置空
            ScalaGeoToolsJdbcProxyUtils.setNullDataSource(ds)
            ds.dispose()
          }
        }
        case None => {
          //全表写入，不涉及分区字段发生变化，复用一个writer
          val transaction = Transaction.AUTO_COMMIT
          // Without partitioning, every feature goes into the single table named by
          // storageDataName.
          val featureWriter = ContentDataStoreUtils.getFeatureWriterAppend(ds, storageDataName.localName, transaction)
          val featureWriterDelegate = new FeatureWriterDelegate(featureWriter, transaction)
          try {
            accumulate(sf => {
              val prepareSf = featureWriterDelegate.next
              fillFeature(sf, prepareSf)
              //写入sf
              featureWriterDelegate.write()
            })
          } finally {
            //关闭writer
            featureWriterDelegate.close()
            //将数据存储中的数据源置空
            ScalaGeoToolsJdbcProxyUtils.setNullDataSource(ds)
            ds.dispose()
          }
        }
      }
    } finally {
      // The store is released here only if the inner cleanup did not run.
      if (null != ds.getDataSource) {
        // Reached only when a failure came before the inner cleanup. Try swallows errors, so the
        // pool removal below still runs.
        Try(ScalaGeoToolsJdbcProxyUtils.setNullDataSource(ds))
        Try(ds.dispose())
      }
      // Always drops this task's pooled data source, whether writing succeeded or not.
      JdbcPoolManager.removeDataSource(datasourceId)
    }
  }

  /**
   * 矢量数据集根据分区参数，进行存储层面的数据切分
   */
  override def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T], partitionParam: Map[String, String]): Seq[Map[String, String]] = {
    // Returns one parameter map per write task. Only attribute mode or no mode is accepted.
    val partitionMode = partitionParam.getPartitionMode

    partitionMode match {
      case Some(PARTITION_MODE_ATTRIBUTE) => {
        //按照字段划分，即根据字段不同的值，保存在不同的表中
        val nameRule = partitionParam.getOrElse(STORAGE_NAME_RULE, STORAGE_NAME_RULE_PLACEHOLDERS)
        val namePlaceholderIndex = nameRule.indexOf(STORAGE_NAME_RULE_PLACEHOLDERS)
        if (namePlaceholderIndex == -1)
          throw NotFoundException(s"不能找到命名规则中的占位符:$STORAGE_NAME_RULE_PLACEHOLDERS")

        val namePrefix = nameRule.substring(0, namePlaceholderIndex)
        val nameSuffix = nameRule.substring(namePlaceholderIndex + 1)
        val nameDelimiter = partitionParam.getOrElse(STORAGE_NAME_DELIMITER, "_")
        val makeName = (candidateName: String) => s"$namePrefix$candidateName$nameSuffix"
        //没有识别到的字段用一个统一的串替换，不使用null
        val unidentified = partitionParam.getOrElse(DATASET_PARTITION_FIELD_UNIDENTIFIED, PARTITION_MODE_ATTRIBUTE_UNIDENTIFIED)

        // Each returned map's DATASET_PARTITION_KEY holds a JSON array of field values that names
        // one table.
        val partitionParams = dataSet.partition(partitionParam, -1)

        val isAppend = partitionParam.getOrElse[String](STORAGE_IS_APPEND, "false").toBoolean
        val writeForce = partitionParam.getOrElse[String](STORAGE_WRITE_FORCE, "true").toBoolean
        // A spatial index is created unless the key is present and false. Append defaults to
        // false, so tables are overridden, and writeForce defaults to true.
        val isCreateSpatialIndex = partitionParam.get(ATLAS_CREATE_SPATIAL_INDEX).forall(_.toBoolean)

        val isOverride = !isAppend
        val pkColumn = partitionParam.getPkColumn
        val pkName = partitionParam.getPkName

        val jdbcDataStoreFactory = ScalaGeoToolsJdbcDelegate.getDataStoreFactorySpi[JDBCDataStoreFactory](driverConnectParams)
        val dataSourceUrl = ScalaGeoToolsJdbcDelegate.getDataStoreUrl(jdbcDataStoreFactory, driverConnectParams)
        // The pool key comes from the store URL, which is also returned as DATA_TASK_ID.
        val datasourceId = ATLAS_JDBC_DRIVER_PREFIX + dataSourceUrl
        val dataSource = JdbcPoolManager.getDataSource(datasourceId, ScalaGeoToolsJdbcDelegate.getJdbcDataSource(driverConnectParams))
        val ingestDataParams = addDataSource(driverConnectParams, dataSource)
        val geoToolsDataStore = ScalaGeoToolsJdbcDelegate.getGeoToolsDataStore[JDBCDataStore](ingestDataParams, jdbcDataStoreFactory)
        val (jdbcDataStore: JDBCDataStore, _) = geoToolsDataStore
        try {
          //生成表名、字段信息、创建表
          partitionParams.indices.foreach(i => {
            val partitionKey = partitionParams(i)(DATASET_PARTITION_KEY)
            //解析分区键中的字段值
            implicit val formats: Formats = DefaultFormats
            // Example: a key ["A",null] reads as two objects, and the null becomes the
            // unidentified marker.
            val kvList = read[Array[Object]](partitionKey)
            val tableName = makeName(kvList.map(obj => if (obj == null) unidentified else obj.toString).mkString(nameDelimiter))
            // Once all tables exist, one map per dataset partition index is returned. Its keys are
            // the partition id, then partitionParam, which overrides that id if it carries one,
            // then DATA_TASK_ID set to the URL.
            JdbcHelper.createSchema(jdbcDataStore, new AtlasDataName(null, tableName), createVectorSchema, isOverride, writeForce, isCreateSpatialIndex, pkColumn, pkName)
          })

          (0 until dataSet.getPartitionNum())
            .map(key => Map(DATASET_PARTITION_ID -> key.toString) ++ partitionParam ++ Map(DATA_TASK_ID -> dataSourceUrl))

        } finally {
          // The pooled data source is removed only while the store still holds one. dispose runs
          // in any case, with errors swallowed.
          val jdbcDataSource = jdbcDataStore.getDataSource
          if (null != jdbcDataSource) {
            Try(ScalaGeoToolsJdbcProxyUtils.setNullDataSource(jdbcDataStore))
            Try(JdbcPoolManager.removeDataSource(datasourceId))
          }
          Try(jdbcDataStore.dispose())
        }
      }
      case Some(value) => throw NotSupportException(s"不支持的分区方式:$value")
      case None => {
        val jdbcDataStoreFactory = ScalaGeoToolsJdbcDelegate.getDataStoreFactorySpi[JDBCDataStoreFactory](driverConnectParams)
        val dataSourceUrl = ScalaGeoToolsJdbcDelegate.getDataStoreUrl(jdbcDataStoreFactory, driverConnectParams)

        // No tables are created on this path. Here the dataset is split with empty params; its
        // maps override the caller's keys, and DATA_TASK_ID is forced to the URL.
        val resultParams: Seq[Map[String, String]] = dataSet.partition(Map.empty[String, String], -1)
        resultParams.map(p => partitionParam ++ p ++ Map(DATA_TASK_ID -> dataSourceUrl))
      }
    }
  }

  /**
   * 获取分区字段
   */
  private def getPartitionFieldParam(params: Map[String, String]): String = {
    // Throws when the field list is absent or empty.
    val partitionParams = params.getPartitionFieldParam
    if (partitionParams.nonEmpty && StringUtils.isNotEmpty(partitionParams.get)) {
      partitionParams.get
    } else {
      throw NotFoundException(s"不能发现按照字段数据划分参数:$DATASET_PARTITION_FIELD_PARAM")
    }
  }

  /**
   * A null dataset is ignored; otherwise its temporary data is cleared once writing is done.
   */
  override def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T], arm: AtlasResultMetadata): Unit = {
    if (dataSet != null) {
      dataSet.clearTempData()
    }
  }
}

/**
 * Option keys; write reads JDBC_AUTO_LOWER from its partition params.
 */
object JdbcDMWDao {
  val JDBC_WRITE_PROCESS = "atlas.data.vector.jdbc.write.process"
  val JDBC_AUTO_UPPER = "atlas.data.vector.jdbc.auto.upper"
  val JDBC_AUTO_LOWER = "atlas.data.vector.jdbc.auto.lower"
}
