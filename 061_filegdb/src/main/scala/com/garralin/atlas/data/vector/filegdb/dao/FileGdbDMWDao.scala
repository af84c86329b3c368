/*
 * Writes feature iterators into FileGDB data sources through GDAL's OpenFileGDB driver. partition
 * validates the target names, opens or creates the target data source ahead of the workers and
 * hands out one parameter map per partition. write then either saves the whole iterator into one
 * layer, or, in attribute partition mode, routes each feature through saveSingleFeature to a layer
 * or gdb chosen from an attribute value; prepareLayer opens and caches data sources and layers.
 * Three concurrent maps (data sources, layers and per-layer transaction counters) are shared
 * across these calls under AtlasLock ids built from the same paths. afterWrite must run last: it
 * commits open transactions, drops locks, frees data sources and resets the maps.
 */
package com.garralin.atlas.data.vector.filegdb.dao

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap}

import com.garralin.atlas.common.concurrent.AtlasLock
import com.garralin.atlas.common.error.{IoException, NotFoundException, NotImplementedException, NotSupportException, ParamException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.IteratorUtils
import com.garralin.atlas.data.common.data.AtlasDataModelWDao
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasResultMetadata}
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import com.garralin.atlas.data.vector.common.feature.sft
import com.garralin.atlas.data.vector.filegdb.storage.common.FileGdbStorageInfo
import com.garralin.atlas.data.vector.gdal.common.bean.WriteParams
import com.garralin.atlas.data.vector.gdal.common.{GDAL_DataSource_Helper, GDAL_Driver_Helper, GDAL_Feature_Helper, GDAL_Layer_Helper, GDAL_Register}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorDataSet, AtlasVectorSchema}
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.RichAtlasVectorDataSetParams
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.gdal.ogr.{DataSource, Driver, Feature, Layer, ogrConstants}
import com.garralin.atlas.data.vector.serialization.common.GeometryType
import org.locationtech.jts.geom._
import org.opengis.feature.simple.SimpleFeature

abstract class FileGdbDMWDao[F](storageParams: Map[String, String]) extends AtlasDataModelWDao with LazyLogging {
  // The self-type means every concrete subclass must also be a FileSystemStorageInfo[F].
  this: FileSystemStorageInfo[F] =>

  import FileGdbDMWDao._

  //需要保存的schema
  private val storageVectorSchema: AtlasVectorSchema = storageSchema.asInstanceOf[AtlasVectorSchema]
  //用户调入的schema
  private val createVectorSchema: AtlasVectorSchema = createSchema.asInstanceOf[AtlasVectorSchema]

  /**
   * Looked up once per instance; every data source this class opens or creates goes through this
   * driver.
   */
  private val driver: Driver = GDAL_Driver_Helper.GetOgrDriverByName("OpenFileGDB")

  /**
   * Root path that the nameSpace or a derived gdb name is merged onto before _getCompletePath
   * resolves it.
   */
  private val storagePath = _getStoragePath(storageParams)

  /**
   * Keyed by complete path. These maps are vars so afterWrite can swap in empty maps and the
   * instance can be reused.
   */
  private var dataSourceMap: ConcurrentMap[String, DataSource] = new ConcurrentHashMap[String, DataSource]()
  /**
   * Keyed by layerId, which is the complete path merged with the layer name; the value pairs the
   * layer with the field index array that createLayer returns, passed on when converting features.
   */
  private var layerMap: ConcurrentMap[String, (Layer, Array[Int])] = new ConcurrentHashMap[String, (Layer, Array[Int])]()
  /**
   * Per-layer count of features added since the current transaction began. Entries exist only for
   * layers opened with a transaction, so layers written in non-partition mode are never committed
   * by afterWrite.
   */
  private var transactionMap: ConcurrentHashMap[String, AtomicInteger] = new ConcurrentHashMap[String, AtomicInteger]()

  /**
   * Subclasses turn a merged storage path into the full path handed to GDAL, using storageParams.
   */
  protected def _getCompletePath(path: String, storageParams: Map[String, String]): String

  override def writeAppend[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    write(data, params, true)
  }

  override def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw NotImplementedException("未实现该方法!")
  }

  /**
   * Passes isAppend = true, the same as writeAppend.
   */
  override def writeCreate[T](data: Iterator[T], params: Map[String, String]): AtlasResultMetadata = {
    write(data, params, true)
  }

  /**
   * Checks storageDataName against the partition mode, opens the target data source before any
   * worker writes, then returns one parameter map per partition.
   */
  override def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                  partitionParam: Map[String, String]): Seq[Map[String, String]] = {
    partitionParam.getPartitionMode match {
      case Some(mode) => {
        mode match {
          case AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE => {
            //根据属性字段做分区
            if (StringUtils.isEmpty(storageDataName.nameSpace) && StringUtils.isEmpty(storageDataName.localName)) {
              throw ParamException("输入参数错误，按照字段分组必须输入一个命名空间或者图层名称")
            }
            else if (StringUtils.isNotEmpty(storageDataName.nameSpace)) {
              if (StringUtils.isNotEmpty(storageDataName.localName)) {
                throw ParamException("输入参数错误，指定了命名空间与图层名称，无法按照字段分组输出!")
              }
              else {
                //检查并准备dataSourceMap
                val completePath = _getCompletePath(_mergePath(storagePath, Seq(storageDataName.nameSpace): _*), storageParams)
                // Checked again under the path lock so concurrent callers open or create the data
                // source once; an existing source is opened first and only created if opening
                // returns null.
                AtlasLock.run(completePath) {
                  if (!dataSourceMap.containsKey(completePath)) {
                    //创建dataSource / Layer
                    var ds = GDAL_DataSource_Helper.getDataSource(driver, completePath)
                    if (ds == null)
                      ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
                    if (ds == null)
                      throw NotFoundException(s"GDAL无法获取到 $completePath 中的数据源")
                    dataSourceMap.put(completePath, ds)
                  }
                }
              }
            }
          }

          // Any partition mode other than attribute mode is rejected.
          case storageParam => throw NotSupportException(s"不支持当前类型:$storageParam")
        }
      }
      case None => {
        //不分区要保存的数据库以及图层名字
        if (StringUtils.isEmpty(storageDataName.nameSpace) || StringUtils.isEmpty(storageDataName.localName))
          throw ParamException("必须指定一个数据集合和图层名称作为输出")
        else {
          //检查并准备dataSourceMap
          val completePath = _getCompletePath(_mergePath(storagePath, Seq(storageDataName.nameSpace): _*), storageParams)
          AtlasLock.run(completePath) {
            if (!dataSourceMap.containsKey(completePath)) {
              //创建dataSource / Layer
              var ds = GDAL_DataSource_Helper.getDataSource(driver, completePath)
              if (ds == null)
                ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
              if (ds == null)
                throw NotFoundException(s"GDAL无法获取到 $completePath 中的数据源")
              dataSourceMap.put(completePath, ds)
            }
          }
        }
      }
    }

    // One entry per partition, each a copy of partitionParam plus its index, e.g. partitionNum 3
    // gives ids "0", "1" and "2".
    val partitionParams = new Array[Map[String, String]](dataSet.getPartitionNum)
    partitionParams.indices.foreach(i => {
      partitionParams(i) = partitionParam ++ Map(AtlasVectorDataSet.DATASET_PARTITION_ID -> i.toString)
    })
    partitionParams
  }

  /**
   * Order matters: transactions are committed while the layers are still cached, then locks are
   * dropped, and data sources are deleted last because GDAL layers belong to their data source.
   */
  override def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T], arm: AtlasResultMetadata): Unit = {
    //写入之后清理临时文件
    dataSet.clearTempData()

    // Only the first failure is kept; cleanup still runs in full and that error is rethrown at the
    // end.
    var commitError: Throwable = null
    scala.util.Try(transactionMap.forEach((layerId: String, _: AtomicInteger) => {
      AtlasLock.run(layerId) {
        if (layerMap.containsKey(layerId)) {
          //提交事务
          scala.util.Try(GDAL_Layer_Helper.commitTransactionOrFail(layerMap.get(layerId)._1)).failed.foreach(e =>
            if (commitError == null) commitError = e)
        }
      }
      // Removes the commit lock id, built the same way as the lockId in saveSingleFeature.
      AtlasLock.dropLockId(_mergePath(layerId, Seq(TRANSACTION_LOCK_NODE): _*))
    })).failed.foreach(e => if (commitError == null) commitError = e)
    transactionMap = new ConcurrentHashMap[String, AtomicInteger]()

    // 删除锁
    scala.util.Try(layerMap.forEach((layerId: String, _: (Layer, Array[Int])) =>
      AtlasLock.dropLockId(layerId)
    ))
    layerMap = new ConcurrentHashMap[String, (Layer, Array[Int])]()

    scala.util.Try(dataSourceMap.forEach((completePath: String, dataSource: DataSource) => {
      // Each delete is wrapped separately so one failure does not stop the lock drop or the
      // remaining data sources.
      scala.util.Try(dataSource.delete())
      AtlasLock.dropLockId(completePath)
    }))
    dataSourceMap = new ConcurrentHashMap[String, DataSource]()
    if (commitError != null)
      throw commitError
  }

  private def write[T](data: Iterator[T], params: Map[String, String], isAppend: Boolean): AtlasResultMetadata = {
    // An empty iterator yields the initial metadata without opening any data source.
    if (IteratorUtils.isEmpty(data))
      AtlasVectorResultMetadata.getInitMetadata
    else {
      // -1 marks a schema without a GEOMETRY_DIMENSION entry.
      val dimension = createVectorSchema.getUserData.getOrDefault(sft.commonOpt.GEOMETRY_DIMENSION, "-1").toString.toInt
      var rawByte: Byte = 0
      if (dimension != -1)
        // Default type code derived from the dimension's upper bits; an explicit GEOMETRY_TYPE
        // entry in the schema overrides it on the next line.
        rawByte = ((dimension >> 2) + 17).toByte
      rawByte = createVectorSchema.getUserData.getOrDefault(sft.commonOpt.GEOMETRY_TYPE, rawByte.toString).toString.toByte

      var clzString: String = null
      // A class name is derived only when both dimension and type code are known; the low two bits
      // of the dimension go to GeometryType.from separately.
      if (dimension != -1 && rawByte != 0)
        clzString = GeometryType.from(rawByte, (dimension & 3).toByte).toString

      // Precedence: GEOMETRY_CLASS in params, then the schema-derived name, then MultiPolygon. An
      // unrecognised name makes getGeometryClass fail.
      val geometryClass = getGeometryClass(params.getOrElse(GEOMETRY_CLASS,
        if (StringUtils.isNotBlank(clzString)) clzString else DEFAULT_GEOMETRY_CLASS))
      // A non-numeric value fails with NumberFormatException; zero or less disables periodic
      // commits in saveSingleFeature.
      val commitLimit = params.getOrElse(AtlasDataModelWDao.STORAGE_COMMIT_LIMIT,
        s"${AtlasDataModelWDao.DEFAULT_COMMIT_LIMIT}").toInt

      //检查参数
      params.getPartitionMode match {
        case Some(mode) => mode match {
          //根据字段来分区
          case AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE => {
            // Start and end bounds applied to the partition field's value by fnFieldSubString; end
            // -1 means to the end of the string.
            val fnFieldStartIndex = params.getOrElse(AtlasVectorDataSet.DATASET_PARTITION_FIELD_START_INDEX, "0").toInt
            val fnFieldEndIndex = params.getOrElse(AtlasVectorDataSet.DATASET_PARTITION_FIELD_END_INDEX, "-1").toInt
            val unidentified = params.getOrElse(AtlasVectorDataSet.DATASET_PARTITION_FIELD_UNIDENTIFIED,
              AtlasVectorDataSet.PARTITION_MODE_ATTRIBUTE_UNIDENTIFIED)
            // A missing partition field key throws NoSuchElementException before the emptiness
            // check.
            val partitionField = params(AtlasVectorDataSet.DATASET_PARTITION_FIELD_PARAM)
            if (StringUtils.isEmpty(partitionField))
              throw ParamException("获取分区字段参数错误!")

            if (!isAppend) //这种方式不能重写
              throw NotSupportException("将结果写入多个数据集不支持复写模式!")

            // Built once so the class map, transform and force flags are not recomputed per
            // feature.
            val writeParams = WriteParams(geometryClass, createVectorSchema, storageVectorSchema)

            var completePath: String = null
            // With a nameSpace, all features share one gdb and the attribute value names the
            // layer; otherwise each value names its own gdb file (value plus GDB_SUFFIX) holding a
            // layer named localName.
            if (StringUtils.isNotEmpty(storageDataName.nameSpace)) {
              completePath = _getCompletePath(_mergePath(storagePath, Seq(storageDataName.nameSpace): _*), storageParams)
            }
            val hasCompletePath = StringUtils.isNotEmpty(completePath)

            var n = 0
            var dataName: String = null
            var sfCompletePath: String = null
            var layerName: String = null
            val envelope = new Envelope()
            var dimension: Int = -1
            var geoType: Byte = 0

            // n counts every feature, while the envelope, geometry type and dimension are taken
            // only from features that have a default geometry.
            while (data.hasNext) {
              val sf = data.next().asInstanceOf[SimpleFeature]
              dataName = fnFieldSubString(fnFieldStartIndex, fnFieldEndIndex, sf.getAttribute(partitionField), unidentified)
              sfCompletePath = completePath
              layerName = dataName
              if (!hasCompletePath) {
                sfCompletePath = _getCompletePath(_mergePath(storagePath, Seq(s"$dataName.${FileGdbStorageInfo.GDB_SUFFIX}"): _*), storageParams)
                layerName = storageDataName.localName
              }

              saveSingleFeature(sf, sfCompletePath, layerName, geometryClass, commitLimit,
                writeParams.clz, writeParams.transform, writeParams.geomIndex,
                writeParams.bForceToPolygon, writeParams.bForceToMultiPolygon, writeParams.bForceToMultiLineString
              )
              n += 1

              if (sf.getDefaultGeometry != null) {
                envelope.expandToInclude(sf.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal)
                geoType = AtlasVectorResultMetadata.mergeGeometryClass(
                  AtlasVectorResultMetadata.getGeoType(sf.getDefaultGeometry.asInstanceOf[Geometry]),
                  geoType
                )
                dimension = Math.max(dimension, sf.getDefaultGeometry.asInstanceOf[Geometry].getDimension)
              }
            }

            AtlasVectorResultMetadata(true, envelope, n, dimension, geoType)
          }
          case storageParam => throw NotSupportException(s"不支持当前类型:$storageParam")
        }
        // Without partitioning the single layer is opened without a transaction and saveLayer
        // applies commitLimit itself.
        case None => {
          //获取图层
          val completePath = _getCompletePath(_mergePath(storagePath, Seq(storageDataName.nameSpace): _*), storageParams)
          val layerId = prepareLayer(completePath, storageDataName.localName, isAppend, geometryClass, isStartTransaction = false)
          val (layer, panMap) = layerMap.get(layerId)
          GDAL_Layer_Helper.saveLayer(layer, createVectorSchema, storageVectorSchema, panMap, data, commitLimit, geometryLimitClass = geometryClass)
        }
      }
    }
  }

  /**
   * Makes sure the data source and layer are cached, keeps the layer's transaction counter,
   * converts the feature and inserts it, throwing IoException on conversion or insert failure.
   */
  def saveSingleFeature(simpleFeature: SimpleFeature,
                        completePath: String,
                        layerName: String,
                        geometryClass: Class[_],
                        commitLimit: Int,
                        clzMap: Array[Class[_]],
                        transform: Transform,
                        geomIndex: Int,
                        bForceToPolygon: Boolean,
                        bForceToMultiPolygon: Boolean,
                        bForceToMultiLineString: Boolean
                       ): Unit = {
    var layerId: String = null
    var ds: DataSource = null
    var lockId: String = null
    //从缓存中获取datasource，如果没有需要新建一个layer
    if (!dataSourceMap.containsKey(completePath)) {
      layerId = prepareLayer(completePath, layerName, isAppend = true, geometryClass, isStartTransaction = true)
      ds = dataSourceMap.get(completePath)
    } else {
      ds = dataSourceMap.get(completePath)
      // Same layerId form as prepareLayer, so both paths share layerMap and transactionMap
      // entries.
      layerId = _mergePath(completePath, Seq(layerName): _*)
      if (!layerMap.containsKey(layerId)) {
        AtlasLock.run(layerId) {
          if (!layerMap.containsKey(layerId)) {
            logger.warn("创建或获取图层:" + layerId)

            // An existing layer is opened through createLayer as well (deleteIfExisted = false),
            // so it is registered with its field map like a new one.
            //创建图层
            val (layer, panMap) = GDAL_Layer_Helper.createLayer(createVectorSchema, ds, layerName,
              deleteIfExisted = false, approxOK = true, geometryLimitClass = geometryClass)
            if (layer == null)
              throw NotSupportException(s"不能创建图层:$layerName")

            //开始事务
            GDAL_Layer_Helper.startTransaction(layer)
            transactionMap.put(layerId, new AtomicInteger())

            layerMap.put(layerId, (layer, panMap))
          }
        }
      }
    }
    val (layer, panMap) = layerMap.get(layerId)

    //检查事务
    if (commitLimit > 0) {
      if (transactionMap.get(layerId).get() >= commitLimit) {
        if (StringUtils.isEmpty(lockId))
          lockId = _mergePath(layerId, Seq(TRANSACTION_LOCK_NODE): _*)
        // Another thread may have committed between the first check and taking the lock, hence the
        // second check.
        AtlasLock.run(lockId) {
          //由于是异步，需要再检查一遍
          if (transactionMap.get(layerId).get() >= commitLimit) {
            //提交事务
            GDAL_Layer_Helper.commitTransactionOrFail(layer)
            //开始事务
            GDAL_Layer_Helper.startTransaction(layer)
            transactionMap.get(layerId).set(0)
          }
        }
      } else
        transactionMap.get(layerId).incrementAndGet()
    }

    //创建一个新的要素
    var poDstFeature = new Feature(layer.GetLayerDefn())
    // When conversion fails, pending features are committed (if any were counted) before the
    // IoException, so earlier features are kept.
    if (!GDAL_Feature_Helper.createGFeature(poDstFeature, simpleFeature, panMap, clzMap, transform, geomIndex, bForceToPolygon, bForceToMultiPolygon, bForceToMultiLineString)) {
      if (commitLimit > 0) {
        if (StringUtils.isEmpty(lockId))
          lockId = _mergePath(layerId, Seq(TRANSACTION_LOCK_NODE): _*)

        AtlasLock.run(lockId) {
          if (transactionMap.get(layerId).get() > 0) {
            //提交事务
            GDAL_Layer_Helper.commitTransaction(layer)
            //开始事务
            GDAL_Layer_Helper.startTransaction(layer)
            transactionMap.get(layerId).set(0)
          }
        }
      }

      val errorString = s"无法写入要素${simpleFeature.getID}到输出图层${layer.GetName}"
      if (poDstFeature != null) {
        // The native feature is freed before throwing so it is not leaked.
        poDstFeature.delete()
        poDstFeature = null
      }
      throw IoException(errorString)
    }

    GDAL_Register.ErrorReset()
    // When the insert fails, pending features are rolled back instead of committed, then a fresh
    // transaction starts and IoException is thrown.
    if (layer.CreateFeature(poDstFeature) != ogrConstants.OGRERR_NONE) {
      if (commitLimit > 0) {
        if (StringUtils.isEmpty(lockId))
          lockId = _mergePath(layerId, Seq(TRANSACTION_LOCK_NODE): _*)

        AtlasLock.run(lockId) {
          if (transactionMap.get(layerId).get() > 0) {
            //回滚事务
            GDAL_Layer_Helper.rollbackTransaction(layer)
            //开始事务
            GDAL_Layer_Helper.startTransaction(layer)
            transactionMap.get(layerId).set(0)
          }
        }
      }

      // The FID is read before delete frees the native feature.
      val errorString = s"无法写入要素:${poDstFeature.GetFID}"
      poDstFeature.delete()
      poDstFeature = null
      throw IoException(errorString)
    }

    // GDAL's CreateFeature stores its own copy, so the local native feature is freed after a
    // successful insert.
    poDstFeature.delete()
    poDstFeature = null
  }

  /**
   * Opens or creates the data source under a lock on its path, then the layer under a lock on
   * layerId, and returns that layerId; repeat calls reuse cached entries.
   */
  def prepareLayer(completePath: String,
                   layerName: String,
                   isAppend: Boolean,
                   geometryClass: Class[_],
                   isStartTransaction: Boolean
                  ): String = {
    AtlasLock.run(completePath) {
      if (!dataSourceMap.containsKey(completePath)) {
        //创建dataSource / Layer
        var ds = GDAL_DataSource_Helper.getDataSource(driver, completePath)
        if (ds == null)
          ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
        if (ds == null)
          throw NotFoundException(s"GDAL无法获取到 $completePath 中的数据源")
        dataSourceMap.put(completePath, ds)
      }
    }
    //获取图层
    val ds = dataSourceMap.get(completePath)
    //检查写出图层
    val layerId = _mergePath(completePath, Seq(layerName): _*)
    AtlasLock.run(layerId) {
      if (!layerMap.containsKey(layerId)) {
        logger.warn("创建或获取图层:" + layerId)
        //创建图层
        val (layer, panMap) = GDAL_Layer_Helper.createLayer(createVectorSchema, ds, layerName,
          deleteIfExisted = !isAppend, approxOK = isAppend, geometryLimitClass = geometryClass)
        if (layer == null)
          throw NotSupportException(s"不能创建图层:$layerName")

        // Only saveSingleFeature asks for a transaction and counter; non-partition writes rely on
        // saveLayer.
        if (isStartTransaction) {
          //开始事务
          GDAL_Layer_Helper.startTransaction(layer)
          transactionMap.put(layerId, new AtomicInteger())
        }

        layerMap.put(layerId, (layer, panMap))
      }
    }
    layerId
  }

  /**
   * Picks the part of a partition value used as a data name; null values map to unidentified.
   */
  def fnFieldSubString(startIndex: Int, endIndex: Int, obj: Any, unidentified: String): String = {
    var eIndex = endIndex

    if (obj == null)
      return unidentified
    val string = obj.toString
    var sLength = -1

    // An explicit end must exceed start, else ParamException; an end at or past the length is
    // treated as -1, e.g. "ABCDEF" with 2 and 10 yields "CDEF".
    if (eIndex != -1) {
      if (startIndex >= eIndex)
        throw ParamException(s"输入参数错误: 起始索引$startIndex 必须小于终止索引 $endIndex")

      sLength = string.length
      if (eIndex >= sLength) {
        eIndex = -1
      }
    }

    // Start 0 with open end returns the whole string, including an empty one.
    if (eIndex == -1 && startIndex == 0)
      string
    else {
      if (eIndex == -1) {
        if (sLength == -1)
          sLength = string.length
        eIndex = sLength
      }

      // A start at or beyond the end gives unidentified, e.g. "ABCDEF" with 8 and -1; otherwise a
      // plain substring, e.g. 1 and 3 give "BC".
      if (startIndex >= eIndex)
        unidentified
      else
        string.substring(startIndex, eIndex)
    }
  }

}

object FileGdbDMWDao {
  /**
   * Parameter key that overrides the geometry class chosen from the schema.
   */
  val GEOMETRY_CLASS: String = "atlas.data.write.geometry.class"
  val DEFAULT_GEOMETRY_CLASS = "MultiPolygon"

  /**
   * Appended to a layerId to form the lock id that guards commits and restarts of that layer's
   * transaction.
   */
  val TRANSACTION_LOCK_NODE = "transaction"

  /**
   * Matches the name case-insensitively against six JTS classes; any other name throws
   * scala.MatchError.
   */
  def getGeometryClass(geometryClz: String): Class[_] = {
    geometryClz.toUpperCase match {
      case "MULTIPOLYGON" =>
        classOf[MultiPolygon]
      case "POLYGON" =>
        classOf[Polygon]
      case "MULTILINESTRING" =>
        classOf[MultiLineString]
      case "LINESTRING" =>
        classOf[LineString]
      case "MULTIPOINT" =>
        classOf[MultiPoint]
      case "POINT" =>
        classOf[Point]
    }
  }
}
