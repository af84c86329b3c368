/*
 * Writes a feature stream out as one shapefile layer (the .shp, .shx, .dbf, .cpg and .prj files)
 * on a file-system store, and plans how a dataset is split into such layers. partition runs first:
 * it checks the partition mode against the configured namespace and local name. It then gives each
 * partition its own parameter map, with name prefix, suffix, the joined attribute name and the
 * caching flag. writeCreate later receives one of those maps, resolves the layer's base path
 * through getWritePath and streams features into the files. It returns extent, count, dimension
 * and geometry type. Appending and index updates are rejected outright.
 */
package com.garralin.atlas.data.vector.shapefile.dao

import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.error.{ExistException, NotFoundException, NotMatchException, NotSupportException}
import com.garralin.atlas.common.io.StandardOutput
import com.garralin.atlas.common.io.cache.CacheOutput
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.`with`.WithCloses
import com.garralin.atlas.data.common.data.AtlasDataModelWDao
import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasResultMetadata}
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.shapefile.common.{ShapeFileHandle, ShapeFileWriteIterator}
import com.garralin.atlas.data.vector.shapefile.storage.common.ShapeFileStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet._
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.json4s.{DefaultFormats, Formats}
import org.json4s.jackson.Serialization
import org.locationtech.jts.geom.Envelope

import scala.collection.mutable

abstract class ShapeFileDMWDao[F](storageParams: Map[String, String])
  extends AtlasDataModelWDao with LazyLogging{
  // The self-type means any concrete class must also be a FileSystemStorageInfo[F], which is where
  // the path, directory and output helpers used below are expected to come from.
  this: FileSystemStorageInfo[F] =>

  import ShapeFileDMWDao._

  /**
   * Both casts run at construction, so a schema that is not an AtlasVectorSchema fails with
   * ClassCastException before any write is attempted.
   */
  private val storageVectorSchema: AtlasVectorSchema = storageSchema.asInstanceOf[AtlasVectorSchema]
  private val createVectorSchema: AtlasVectorSchema = createSchema.asInstanceOf[AtlasVectorSchema]
  val storagePath: String = _getStoragePath(storageParams)

  /**
   * StringUtils.isNotEmpty is false for both null and "", so a blank namespace or local name
   * counts as absent.
   */
  val hasNameSpace: Boolean = StringUtils.isNotEmpty(storageDataName.nameSpace)
  val hasLocalName: Boolean = StringUtils.isNotEmpty(storageDataName.localName)

  override def writeAppend[T](data: Iterator[T],
                              params: Map[String, String]): AtlasResultMetadata = {
    // shapefile 不支持追加写入
    throw NotSupportException("不支持追加写入!")
  }

  override def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit = {
    // shapefile 不支持更新索引
    throw NotSupportException("不支持更新索引")
  }

  /**
   * Resolves one base path (without extension) for this partition, opens the five sibling files,
   * and writes each feature through ShapeFileWriteIterator while folding its geometry into the
   * returned metadata.
   */
  override def writeCreate[T](data: Iterator[T],
                              params: Map[String, String]): AtlasResultMetadata = {
    // An empty input creates no files at all and reports the initial metadata.
    if (!data.hasNext) {
      return AtlasVectorResultMetadata.getInitMetadata
    }
    // Prefix and suffix are read with Map.apply, so a parameter map that did not come from
    // partition fails here with NoSuchElementException.
    val namePrefix = params(AtlasDataModelWDao.STORAGE_NAME_PREFIX)
    val nameSuffix = params(AtlasDataModelWDao.STORAGE_NAME_SUFFIX)
    // forall on None is true, so caching is on unless the key is present and parses to false.
    val isCached = params.get(IS_CACHED).forall(_.toBoolean)
    val partitionMode = params.getPartitionMode

    val makeName = (candidateName: String) => {
      namePrefix + candidateName + nameSuffix
    }

    // 写文件
    val path = partitionMode match {
      case Some(PARTITION_MODE_ATTRIBUTE) => {
        val attributeJoin = params(AtlasDataModelWDao.STORAGE_ATTRIBUTE_JOIN)
        // Attribute mode names the layer from the joined attribute values; -1 means no numeric
        // suffix.
        getWritePath(partitionMode, makeName, attributeJoin, -1)
      }
      case Some(PARTITION_MODE_NUMBER) => {
        // Number mode passes the partition id as the numeric suffix, which getWritePath appends
        // only when it is above zero.
        val partitionId = params(DATASET_PARTITION_ID).toInt
        getWritePath(partitionMode, makeName, "", partitionId)
      }
      case Some(PARTITION_MODE_ATTRIBUTE_NUMBER) => {
        val attributeJoin = params(AtlasDataModelWDao.STORAGE_ATTRIBUTE_JOIN)
        val partitionKeyIndex = params(DATASET_PARTITION_KEY_INDEX).toInt
        getWritePath(partitionMode, makeName, attributeJoin, partitionKeyIndex)
      }
      case None =>
        getWritePath(partitionMode, makeName, "", -1)
      case Some(value) =>
        throw NotSupportException(s"不支持当前类型:$value")
    }

    // The .cpg and .prj outputs are written directly and never wrapped in a cache.
    val cpgOutput: StandardOutput = _getStandardOutput(path + s".${ShapeFileStorageInfo.CPG}", storageParams)
    val prjOutput: StandardOutput = _getStandardOutput(path + s".${ShapeFileStorageInfo.PRJ}", storageParams)

    // Each cache wrapper gets 16 * 1024 * 1024 = 16,777,216 bytes.
    val cacheSize = 16 * 1024 * 1024
    val shpOutput: StandardOutput = _getStandardOutput(path + s".${ShapeFileStorageInfo.SHP}", storageParams)
    val shxOutput: StandardOutput = _getStandardOutput(path + s".${ShapeFileStorageInfo.SHX}", storageParams)
    val dbfOutput: StandardOutput = _getStandardOutput(path + s".${ShapeFileStorageInfo.DBF}", storageParams)
    val shpCacheOutput: StandardOutput = if (isCached) new CacheOutput(shpOutput, cacheSize) else shpOutput
    val shxCacheOutput: StandardOutput = if (isCached) new CacheOutput(shxOutput, cacheSize) else shxOutput
    val dbfCacheOutput: StandardOutput = if (isCached) new CacheOutput(dbfOutput, cacheSize) else dbfOutput

    // The code page and projection files are written once, before any feature, and take the CRS
    // from the create schema rather than the storage schema.
    ShapeFileHandle.writeCharset(cpgOutput)
    ShapeFileHandle.writePrj(createVectorSchema.getSimpleFeatureType.getCRS, prjOutput)

    // WithCloses closes the three underlying outputs when the block ends, whether it returns or
    // throws.
    WithCloses(dbfOutput, shpOutput, shxOutput) { _ =>
      val shapeFileWriteIterator = ShapeFileWriteIterator(storageVectorSchema, createVectorSchema,
        data.asInstanceOf[Iterator[org.opengis.feature.simple.SimpleFeature]], dbfCacheOutput, shpCacheOutput, shxCacheOutput, StandardCharsets.UTF_8)
      // n counts every feature written, including those with a null geometry; dimension stays -1
      // and geoType 0 if every geometry is null.
      var n = 0
      val envelope = new Envelope()
      var dimension = -1
      var geoType: Byte = 0
      while (shapeFileWriteIterator.hasNext) {
        val sf = shapeFileWriteIterator.next()
        n = n + 1
        // A null shape is written as a null record and adds nothing to the extent or type.
        if (sf.getDefaultGeometry != null) {
        envelope.expandToInclude(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getEnvelopeInternal)
        geoType = AtlasVectorResultMetadata.mergeGeometryClass(
          AtlasVectorResultMetadata.getGeoType(sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry]), geoType)
        // dimension keeps the largest JTS dimension seen, e.g. points (0) plus lines (1) give 1.
        dimension = Math.max(dimension, sf.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry].getDimension)
        }
      }
      // The cache wrappers are closed inside the block, before WithCloses closes the outputs they
      // wrap.
      if (isCached) {
        dbfCacheOutput.close()
        shpCacheOutput.close()
        shxCacheOutput.close()
      }

      AtlasVectorResultMetadata(canMerge = true, envelope, n, dimension, geoType)
    }
  }

  /**
   * Builds one parameter map per partition of the dataset, filling in the name prefix and suffix,
   * and for attribute modes a layer name joined from the partition key values.
   */
  override def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                  partitionParam: Map[String, String]): Seq[Map[String, String]] = {
    try {
      // 文件服务分区的命名规则
      val nameRule = partitionParam.getOrElse(AtlasDataModelWDao.STORAGE_NAME_RULE,
        AtlasDataModelWDao.STORAGE_NAME_RULE_PLACEHOLDERS)
      // The prefix is everything before the placeholder; the default rule is the bare placeholder,
      // so prefix and suffix then come out empty.
      val namePlaceholderIndex = nameRule.indexOf(AtlasDataModelWDao.STORAGE_NAME_RULE_PLACEHOLDERS)
      if (namePlaceholderIndex == -1) {
        throw NotFoundException(s"不能找到命名规则中的占位符:${AtlasDataModelWDao.STORAGE_NAME_RULE_PLACEHOLDERS}")
      }

      val namePrefix = nameRule.substring(0, namePlaceholderIndex)
      val nameSuffix = nameRule.substring(namePlaceholderIndex + 1)
      val nameDelimiter = partitionParam.getOrElse(AtlasDataModelWDao.STORAGE_NAME_DELIMITER, "_")
      val partitionMode = partitionParam.getPartitionMode
      var resultParams: Array[Map[String, String]] = dataSet.partition(partitionParam, 1).toArray

      // 验证参数是否存在问题
      verificationPath(partitionMode)

      partitionMode match {
        case Some(PARTITION_MODE_ATTRIBUTE) | Some(PARTITION_MODE_ATTRIBUTE_NUMBER) => {
          // 需要根据属性字段分组,相同属性值的要素保存到一个图层中
          val attributeToName = new Array[String](resultParams.length)
          val unidentified = partitionParam.getOrElse(
            DATASET_PARTITION_FIELD_UNIDENTIFIED,
            PARTITION_MODE_ATTRIBUTE_UNIDENTIFIED)

          resultParams.indices.foreach(paramIndex => {
            val param = resultParams(paramIndex)
            val partitionKey = param(DATASET_PARTITION_KEY)
            implicit val formats: Formats = DefaultFormats
            // The partition key is a JSON array of values. Nulls become the unidentified label and
            // all are joined with the delimiter, e.g. ["a", null, 3] with "_" and label "X" gives
            // "a_X_3".
            val kvList = Serialization.read[Array[Object]](partitionKey)
            attributeToName(paramIndex) = kvList.map(obj => {
              if (obj == null) {
                unidentified
              } else {
                obj.toString
              }
            }).mkString(nameDelimiter)

            val newParam = mutable.Map(param.toSeq: _*)
            newParam.put(AtlasDataModelWDao.STORAGE_ATTRIBUTE_JOIN, attributeToName(paramIndex))
            newParam.put(AtlasDataModelWDao.STORAGE_NAME_PREFIX, namePrefix)
            newParam.put(AtlasDataModelWDao.STORAGE_NAME_SUFFIX, nameSuffix)

            resultParams(paramIndex) = newParam.toMap
          })
          // Different keys can join to the same name: with "_", ["a_b","c"] and ["a","b_c"] both
          // give "a_b_c", which would send two partitions to one layer, so this is rejected.
          if (attributeToName.distinct.length != attributeToName.length) {
            throw NotMatchException(s"使用当前设置的名称分隔符 $nameDelimiter 出现重复值")
          }
        }
        case _ =>
          // 生成参数
          resultParams = resultParams.map(m => {
            val newParam = mutable.Map(m.toSeq: _*)
            newParam.put(AtlasDataModelWDao.STORAGE_NAME_PREFIX, namePrefix)
            newParam.put(AtlasDataModelWDao.STORAGE_NAME_SUFFIX, nameSuffix)
            newParam.toMap
          })
      }

      // The caching flag is copied into every partition's map so writeCreate sees the caller's
      // choice.
      if (partitionParam.contains(IS_CACHED)) {
        resultParams = resultParams.map(param => param ++
          Map(IS_CACHED -> partitionParam(IS_CACHED)))
      }
      resultParams
    } finally {
      // The subclass's _close runs whether planning succeeds or throws.
      _close()
    }
  }

  /**
   * Mirrors getWritePath's checks so a bad combination of mode, namespace and local name is
   * reported before any partition is written.
   */
  private def verificationPath(partitionMode: Option[String]): Unit = {
    partitionMode match {
      case Some(PARTITION_MODE_ATTRIBUTE) => {
        // Attribute mode names layers from attribute values, so a configured local name is only
        // warned about and otherwise ignored.
        if(StringUtils.isNotEmpty(storageDataName.localName)){
          logger.warn(s"指定的本地名称无效:${storageDataName.localName}")
        }
      }
      case Some(PARTITION_MODE_NUMBER) => {
        if(!hasLocalName){
          throw NotFoundException("未发现输出的图层名称, 必须设置图层名称!")
        }
      }
      case Some(PARTITION_MODE_ATTRIBUTE_NUMBER) => {
        if (hasNameSpace) {
          throw ExistException(s"当前输出模式下不允许指定命名空间:${storageDataName.nameSpace}")
        }
      }
      case None => {
        if(!hasLocalName){
          throw NotFoundException("未发现输出的图层名称, 必须设置图层名称!")
        }
      }
      case Some(value) =>
        throw NotSupportException(s"不支持当前类型:$value")
    }
  }

  /**
   * Returns the base path without extension; writeCreate appends each shapefile extension. When a
   * namespace is used, its folder is created first.
   */
  private def getWritePath(partitionMode: Option[String],
                           makeName: String => String,
                           partitionName: String,
                           storageSuffix: Int): String = {
    partitionMode match {
      case Some(PARTITION_MODE_ATTRIBUTE) => {
        if (!hasNameSpace) {
          // 作为图层输出
          _mergePath(storagePath, makeName(partitionName))
        } else {
          // 输出到文件夹
          _makeDir(_mergePath(storagePath, storageDataName.nameSpace))
          _mergePath(storagePath, storageDataName.nameSpace, makeName(partitionName))
        }
      }
      case Some(PARTITION_MODE_NUMBER) => {
        if(!hasLocalName){
          throw NotFoundException("未发现输出的图层名称, 必须设置图层名称!")
        }
        // 按数量分区
        val newLocalName = storageDataName.localName + {
          if (storageSuffix > 0) {
            "_" + storageSuffix
          } else {
            ""
          }
        }
        if (!hasNameSpace) {
          // 作为图层输出
          _mergePath(storagePath, newLocalName)
        } else {
          // 输出到文件夹
          _makeDir(_mergePath(storagePath, storageDataName.nameSpace))
          _mergePath(storagePath, storageDataName.nameSpace, newLocalName)
        }
      }
      case Some(PARTITION_MODE_ATTRIBUTE_NUMBER) => {
        if (hasNameSpace) {
          throw ExistException(s"当前输出模式下不允许指定命名空间:${storageDataName.nameSpace}")
        }
        // 属性值-按数量
        val nameSpace = makeName(partitionName)
        val suffix = if (storageSuffix > 0) s"_$storageSuffix" else ""
        val newLocalName = s"$nameSpace$suffix"

        // 输出到文件夹
        val nameSpacePath = _mergePath(storagePath, nameSpace)
        _makeDir(nameSpacePath)
        _mergePath(nameSpacePath, newLocalName)
      }
      case None => {
        if(!hasLocalName){
          throw NotFoundException("未发现输出的图层名称, 必须设置图层名称!")
        }
        if (!hasNameSpace) {
          // 作为图层输出
          _mergePath(storagePath, storageDataName.localName)
        } else {
          // 输出到文件夹
          _makeDir(_mergePath(storagePath, storageDataName.nameSpace))
          _mergePath(storagePath, storageDataName.nameSpace, storageDataName.localName)
        }
      }
      case Some(value) =>
        throw NotSupportException(s"不支持当前类型:$value")
    }
  }

  /**
   * Clears the dataset's temporary data after a write; a null dataset is skipped.
   */
  override def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                   arm: AtlasResultMetadata): Unit = {
    if (dataSet != null) {
      dataSet.clearTempData()
    }
  }

  /**
   * Called in partition's finally block.
   */
  def _close(): Unit
}

object ShapeFileDMWDao {
  /**
   * Parameter key for the caching flag read by writeCreate and forwarded by partition.
   */
  val IS_CACHED = "atlas.jdbc.io.is.cached"
}
