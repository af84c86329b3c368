/*
 * Maps shapefile datasets onto a filesystem backend that is mixed in through the self-type. A
 * name's nameSpace selects a subdirectory under the storage root, and its localName selects the
 * basename shared by the .shp, .shx, .dbf, .prj and optional .cpg, .sbn and .qix files. getSchema
 * first resolves which shapefile groups a name refers to. It then reads each group's cpg, prj, dbf
 * and shp headers into a SimpleFeatureType and combines them into one AtlasVectorSchema.
 * storageParams must be assigned before any path-based call, because every path starts from
 * _getStoragePath(storageParams). Feature reading and writing go to DAOs from
 * ShapeFileDMDaoFactory.
 */
package com.garralin.atlas.data.vector.shapefile.storage.common

import java.nio.charset.Charset

import com.garralin.atlas.common.error.{ExistException, NoExpectException, NotFoundException, NotImplementedException}
import com.garralin.atlas.common.utils.{CollectionUtils, FileUtils}
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.data.vector.shapefile.common.ShapeFileHandle
import com.garralin.atlas.data.vector.shapefile.common.cpg.CpgReader
import com.garralin.atlas.data.vector.shapefile.common.dbf.DbaseFileHeader
import com.garralin.atlas.data.vector.shapefile.common.prj.PrjReader
import com.garralin.atlas.data.vector.shapefile.common.shp.ShpHeader
import com.garralin.atlas.data.vector.shapefile.dao.ShapeFileDMDaoFactory
import com.garralin.atlas.data.vector.shapefile.datastore.ShapeFileAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.locationtech.geomesa.filter.FilterHelper
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeatureType

import scala.collection.mutable
import scala.collection.mutable.Buffer

/**
 * The self-type requires a FileSystemStorageInfo[F], which supplies _isExist, _delete, _listFile,
 * _listDir, _mergePath and the stream helpers used throughout.
 */
abstract class ShapeFileStorageInfo[F] extends AtlasStorageInfo {
  this: FileSystemStorageInfo[F] =>
  /**
   * Starts uninitialised. Path resolution reads it, and it is also passed to both the read and
   * write DAOs.
   */
  var storageParams: Map[String, String] = _

  /**
   * Runs the backend's own _connection first, then checks the storage root. A missing root only
   * logs a warning and returns false; it does not throw.
   */
  override def connection(): Boolean = {
    _connection()
    val exist = _isExist(_getStoragePath(storageParams))
    if (!exist) {
      logger.warn("连接的数据路径不存在:" + _getStoragePath(storageParams))
    }
    exist
  }

  def _connection(): Unit

  /**
   * Writes no shapefile data. It creates the dataset directory and clears old files with the same
   * basename. isAppend defaults to false and writeForce to true.
   */
  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    val datasetSchemaPath = getDataSetSchemaPath(storageName)
    _makeDir(datasetSchemaPath)

    val isAppend = params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
    val writeForce = params.getOrElse(AtlasStorageInfo.STORAGE_WRITE_FORCE, "true").toBoolean
    WithTargetClass[AtlasVectorSchema]()(schema) {
      schema: AtlasVectorSchema => {
        // With writeForce false, the first existing file raises ExistException. With an empty
        // localName, nothing is checked or removed.
        if (!isAppend) {
          //一定先删除需要的文件
          if (StringUtils.isNotEmpty(storageName.localName)) {
            // For localName "roads" this yields roads.shp, roads.shx, roads.dbf, roads.cpg,
            // roads.prj, roads.sbn and roads.qix.
            val deleteFiles = ShapeFileStorageInfo.SHAPE_SUFFIX_ALL.map(x => storageName.localName + "." + x)
            if (CollectionUtils.nonEmpty(deleteFiles)) {
              for (deleteFile <- deleteFiles) {
                val deleteFilePath = _mergePath(datasetSchemaPath, deleteFile)
                if (_isExist(deleteFilePath)) {
                  if (writeForce) {
                    _delete(deleteFilePath)
                  } else {
                    throw ExistException(s"文件已存在:${deleteFilePath}")
                  }
                }
              }
            }
          }
        } else {
          //追加写入数据
          throw NotImplementedException("未实现追加写入shapefile的功能!")
        }
      }
    }
  }

  /**
   * Removes whichever of the seven suffix files exist and skips the missing ones, so it returns
   * true even when nothing was deleted. It does not guard against an empty localName.
   */
  override def deleteSchema(storageName: AtlasDataName): Boolean = {
    val datasetSchemaPath = getDataSetSchemaPath(storageName)
    val deleteFiles = ShapeFileStorageInfo.SHAPE_SUFFIX_ALL.map(x => storageName.localName + "." + x)
    if (CollectionUtils.nonEmpty(deleteFiles)) {
      for (deleteFile <- deleteFiles) {
        val deleteFilePath = _mergePath(datasetSchemaPath, deleteFile)
        if (_isExist(deleteFilePath)) {
          _delete(deleteFilePath)
        }
      }
    }
    true
  }

  /**
   * Creates the directory as a side effect. Returns true only when all of shp, shx, dbf and prj
   * exist under the exact built names; a missing cpg does not matter. An empty localName gives
   * false.
   */
  override def existSchema(storageName: AtlasDataName): Boolean = {
    val datasetSchemaPath = getDataSetSchemaPath(storageName)
    _makeDir(datasetSchemaPath)
    if (StringUtils.isNotEmpty(storageName.localName)) {
      val requiredFiles = ShapeFileStorageInfo.SHAPE_SUFFIX_MIN.map(x => storageName.localName + "." + x)
      var exist = true
      for (requireFile <- requiredFiles) {
        val requireFilePath = _mergePath(datasetSchemaPath, requireFile)
        if (!_isExist(requireFilePath)) {
          exist = false
        }
      }
      exist
    } else {
      false
    }
  }

  /**
   * Example: a root "/data" with nameSpace "city" gives "/data" plus the separator plus "city". An
   * empty nameSpace gives the root itself. localName never becomes part of this path.
   */
  def getDataSetSchemaPath(storageName: AtlasDataName): String = {
    var datasetSchemaPath = _getStoragePath(storageParams)
    if (StringUtils.isNotEmpty(storageName.nameSpace)) {
      datasetSchemaPath = datasetSchemaPath + _separatorChar + storageName.nameSpace
    }
    datasetSchemaPath
  }

  /**
   * Builds one feature type per shapefile group found by getAllShpFile, then hands them all to
   * combineMultiSft together with the optional column, EPSG and CQL-geometry settings from params.
   */
  override def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema = {
    val allShpNames: Seq[(AtlasDataName, Map[String, String])] = getAllShpFile(storageName)
    val sftSeq: Buffer[SimpleFeatureType] = scala.collection.mutable.Buffer[SimpleFeatureType]()
    allShpNames.foreach {
      shpName => {
        // The suffix order fixes the indexes used below: 0 is cpg, 1 is prj, 2 is dbf and 3 is
        // shp. A suffix the group lacks comes back as "".
        val sftRequireFiles = getTargetShpFilePath(shpName, Seq(ShapeFileStorageInfo.CPG, ShapeFileStorageInfo.PRJ,
          ShapeFileStorageInfo.DBF, ShapeFileStorageInfo.SHP))

        val cpgFilePath = sftRequireFiles.head
        // This is null when the group has no cpg file. The dbf header is then built with a null
        // charset.
        val charset = getCharset(cpgFilePath)
        val crs_wkt = getCrsWkt(sftRequireFiles(1))
        val dbaseFileHeader = getDbaseFileHeader(sftRequireFiles(2), charset)
        val shpFileHeader = getShpFileHeader(sftRequireFiles(3))

        val sft = ShapeFileHandle.getSchema(shpName._1, dbaseFileHeader, shpFileHeader, crs_wkt)
        val dbfHeaderString = DbaseFileHeader.serialize(dbaseFileHeader)

        // The serialized dbf and shp headers and their resolved file paths go into the feature
        // type's user data under the companion's keys. The record count comes from the dbf header.
        sft.getUserData.put(ShapeFileStorageInfo.SHAPE_DBF_HEADER, dbfHeaderString)
        sft.getUserData.put(ShapeFileStorageInfo.DBF, sftRequireFiles(2))
        val shpHeaderString = ShpHeader.serialize(shpFileHeader)
        sft.getUserData.put(ShapeFileStorageInfo.SHAPE_SHP_HEADER, shpHeaderString)
        sft.getUserData.put(ShapeFileStorageInfo.SHP, sftRequireFiles(3))
        sft.setCount(dbaseFileHeader.getNumRecords)
        sftSeq.append(sft)
      }
    }

    val atlasSchema = AtlasVectorSchema(dataName)
    atlasSchema.setOriginDataName(storageName)
    atlasSchema.setSimpleFeatureTypes(sftSeq)
    // 处理预加载参数
    val selectColumnsOpt = params.get(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)
    val epsgOpt = params.get(AtlasVectorSchema.SCHEMA_UNITY_EPSG)
    var filterGeometry: Option[Geometry] = None
    val cqlOpt = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL)
    // Only the spatial part of the CQL is used. Geometries bound to the geometry attribute are
    // extracted and unioned. With more than one feature type the filter is ignored with a warning,
    // and a filter without spatial predicates leaves filterGeometry as None.
    if (cqlOpt.isDefined) {

      //公共空间属性提取需要且只能处理单子图场景
      if (sftSeq.size > 1) {
        logger.warn(s"设置的筛选表达式不生效")
      } else {
        val filterVisitor = FilterHelper.extractGeometries(
          FastFilterFactory.toFilter(sftSeq.head, cqlOpt.get),
          sftSeq.head.getGeometryDescriptor.getLocalName)
        if (filterVisitor.nonEmpty) {
          val union = JTSUtils.toUnionGeometry(filterVisitor.values)
          filterGeometry = Some(union)
        }
      }
    }
    AtlasVectorSchemaUtils.combineMultiSft(atlasSchema, selectColumnsOpt, epsgOpt, filterGeometry)
    atlasSchema.getUserData.put(DataManager.DATA_TYPE, DataManager.DataType.VECTOR)
    // add identity
    AtlasVectorSchemaUtils.addIdentity(atlasSchema)
    atlasSchema
  }

  /**
   * The stream is closed in finally even when reading fails. A missing shp file raises
   * NotFoundException.
   */
  private def getShpFileHeader(shpPath: String): ShpHeader = {
    val shpFileHeader = new ShpHeader
    if (_isExist(shpPath)) {
      val shpInputStream = _getExistStandardInput(shpPath, storageParams)
      try {
        shpFileHeader.read(shpInputStream)
      } finally {
        shpInputStream.closeStream()
      }
      shpFileHeader
    } else {
      throw NotFoundException("shp文件不存在,无法获取schema!")
    }
  }

  /**
   * Same pattern as the shp header. The charset may be null and is passed through unchanged.
   */
  private def getDbaseFileHeader(dbfPath: String, charset: Charset): DbaseFileHeader = {
    val dbaseFileHeader = new DbaseFileHeader(charset)
    if (_isExist(dbfPath)) {
      val dbfInputStream = _getExistStandardInput(dbfPath, storageParams)
      try {
        dbaseFileHeader.readHeader(dbfInputStream)
      } finally {
        dbfInputStream.closeStream()
      }
      dbaseFileHeader
    } else {
      throw NotFoundException("dbf文件不存在,无法获取schema!")
    }
  }

  /**
   * Returns null, rather than throwing, when the path is blank (the "" produced for a group
   * without a cpg) or when the file is missing.
   */
  private def getCharset(cpgFilePath: String): Charset = {
    var charset: Charset = null
    if (!StringUtils.isBlank(cpgFilePath)) {
      if (_isExist(cpgFilePath)) {
        val standardInput = _getExistStandardInput(cpgFilePath, storageParams)
        try {
          charset = CpgReader.read(standardInput)
        } finally {
          standardInput.closeStream()
        }
      }
    }
    charset
  }

  /**
   * A missing prj throws here, although getShapeFiles has already required prj when the group was
   * resolved.
   */
  private def getCrsWkt(prjFilePath: String): String = {
    if (_isExist(prjFilePath)) {
      val standardInput = _getExistStandardInput(prjFilePath, storageParams)
      try {
        PrjReader.read(standardInput)
      } finally {
        standardInput.closeStream()
      }
    } else {
      throw NotFoundException("prj文件不存在,无法获取schema!")
    }
  }

  /**
   * Returns one path per requested suffix, in the same order. Map values are raw on-disk names, so
   * the original letter case is kept in the merged path.
   */
  private def getTargetShpFilePath(storageNameInfo: (AtlasDataName, Map[String, String]), suffixes: Seq[String]): Seq[String] = {
    val dataNameSchema = getDataSetSchemaPath(storageNameInfo._1)
    suffixes.map(suffix => {
      if (storageNameInfo._2.contains(suffix)) {
        _mergePath(dataNameSchema, storageNameInfo._2.apply(suffix))
      } else ""
    })
  }

  /**
   * Chooses among four cases by whether nameSpace and localName are empty. Files and folders are
   * matched case-insensitively through maps from lowercase to actual names. An empty result raises
   * NotFoundException.
   */
  private def getAllShpFile(storageDataName: AtlasDataName): Seq[(AtlasDataName, Map[String, String])] = {
    val dataNameSchema = getDataSetSchemaPath(storageDataName)
    val shpAtlasDataNames: Seq[(AtlasDataName, Map[String, String])] = {
      if (StringUtils.isNotEmpty(storageDataName.nameSpace)) {
        //带文件夹
        val fileNames = _listFile(dataNameSchema).map(file => _getName(file)).map(n => (n.toLowerCase, n)).toMap

        if (StringUtils.isNotEmpty(storageDataName.localName)) {
          //情况一： 文件夹+文件名
          val allShapeFileMap = getShapeFiles(storageDataName, fileNames)
          Seq((AtlasDataName(storageDataName.nameSpace, storageDataName.localName), allShapeFileMap))
        } else {
          // Lists directories under the storage root so the requested folder can be matched
          // regardless of case. Its real name is then used for the lookup and for the returned
          // names.
          val dirMap = _listDir(_getStoragePath(storageParams)).map(file => _getName(file)).map(dir => (dir.toLowerCase, dir)).toMap
          //情况二： 仅文件夹,获取文件夹下全部shapefile
          var nameSpace = storageDataName.nameSpace
          if (!dirMap.contains(nameSpace.toLowerCase)) {
            throw NotFoundException(s"未发现文件夹:${nameSpace}")
          } else {
            nameSpace = dirMap.apply(nameSpace.toLowerCase)
            getShapeFileRawNameMap(nameSpace).map(dataMap => {
              (AtlasDataName(nameSpace, dataMap._1), dataMap._2)
            }).toSeq
          }
        }
      } else if (StringUtils.isNotEmpty(storageDataName.localName)) {
        val fileNames = _listFile(dataNameSchema).map(file => _getName(file)).map(n => (n.toLowerCase, n)).toMap
        //情况三： 不带文件夹仅文件名
        val allShapeFileMap = getShapeFiles(storageDataName, fileNames)
        Seq((AtlasDataName(storageDataName.nameSpace, storageDataName.localName), allShapeFileMap))
      } else {
        //情况四： 不带文件夹不带文件
        _listDir(_getStoragePath(storageParams)).map(dir => _getName(dir)).flatMap {
          storageNameSpace =>
            getShapeFileRawNameMap(storageNameSpace).map(dataMap => {
              (AtlasDataName(storageNameSpace, dataMap._1), dataMap._2)
            })
        }.toSeq
      }
    }

    if (CollectionUtils.isEmpty(shpAtlasDataNames)) {
      throw NotFoundException(s"未能找到指定数据 ${storageDataName.nameSpace}:${storageDataName.localName}" +
        s" 的数据集描述信息")
    } else {
      shpAtlasDataNames
    }
  }

  /**
   * Keys the result by suffix, with the raw file name as the value. A missing required suffix
   * raises NoExpectException, and optional suffixes are added only if present. Example: for
   * localName "roads" with ROADS.shp, roads.SHX, roads.dbf and roads.prj, it gives shp to
   * ROADS.shp and so on, with no cpg key.
   */
  def getShapeFiles(storageDataName: AtlasDataName, fileNameMap: Map[String, String]): Map[String, String] = {
    val resultMap = mutable.HashMap[String, String]()
    for (i <- ShapeFileStorageInfo.SHAPE_SUFFIX_ALL.indices) {
      val suffix = ShapeFileStorageInfo.SHAPE_SUFFIX_ALL(i)
      val fullName = storageDataName.localName + "." + suffix
      if (ShapeFileStorageInfo.SHAPE_SUFFIX_MIN.contains(suffix)) {
        //必须存在的项
        val rawName = fileNameMap.getOrElse(fullName.toLowerCase, throw NoExpectException(s"期望的文件 ${fullName} 没有找到!"))
        resultMap.put(suffix, rawName)
      } else {
        if (fileNameMap.contains(fullName.toLowerCase)) {
          resultMap.put(suffix, fileNameMap.apply(fullName.toLowerCase))
        }
      }
    }
    resultMap.toMap
  }

  /**
   * Returns the keys of the grouping map, which getAllShpFile uses as dataset local names.
   */
  override def getAllDataSetNames(storageNameSpace: String): Array[String] = {
    getShapeFileRawNameMap(storageNameSpace).keys.toArray
  }

  /**
   * Lists files in root/nameSpace and groups them with FileUtils against the required suffixes.
   * Callers read each key as a local name and each value as a suffix-to-raw-name map.
   */
  private def getShapeFileRawNameMap(storageNameSpace: String): Map[String, Map[String, String]] = {
    val storageNameSpacePath = _mergePath(_getStoragePath(storageParams), storageNameSpace)
    val files = _listFile(storageNameSpacePath)
    // A null listing yields an empty map instead of failing.
    if (files != null) {
      FileUtils.filterSimpleNameSuffixContain(files.map(file => _getName(file)), ShapeFileStorageInfo.SHAPE_SUFFIX_MIN)
    } else {
      Map()
    }
  }

  /**
   * Index updates are not supported, so every call throws.
   */
  override def update[Q, R](storageName: AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw NotImplementedException("未实现索引更新方法")
  }

  /**
   * Call params are appended after storageParams, so on a shared key the call's value wins.
   */
  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    val shapeFileDMDaoFactory = ShapeFileDMDaoFactory.getDao(_getStorageName)
    WithTargetClass[AtlasVectorSchema]()(schema) {
      atlasVectorSchema =>
        shapeFileDMDaoFactory.createDMRDao(atlasVectorSchema, storageParams ++ params)
    }
  }

  /**
   * createSchema is cast to AtlasVectorSchema and fails with ClassCastException for other schema
   * types. Only storageParams, and not any call params, reach the write DAO.
   */
  override def getAtlasDataSetWriteDao(storageName: AtlasDataName, atlasSchema: AtlasSchema, createSchema: AtlasSchema): AtlasDataModelWDao = {
    val shapeFileDMDaoFactory = ShapeFileDMDaoFactory.getDao(_getStorageName)
    WithTargetClass[AtlasVectorSchema]()(atlasSchema) {
      atlasVectorSchema =>
        shapeFileDMDaoFactory.createDMWDao(storageName, atlasVectorSchema, createSchema.asInstanceOf[AtlasVectorSchema], storageParams)
    }
  }

  override def getDataStoreFormat(): String = ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT

  override def getStorageParams(): Map[String, String] = storageParams

  /**
   * _getDaoFactoryParams is appended last, so a subclass entry with the same key replaces the
   * format entry.
   */
  override def getDaoFactoryParams(): Map[String, String] = {
    Map(
      AtlasDataStore.DATA_STORE_FORMAT -> ShapeFileAtlasDataStore.SHAPE_STORAGE_FORMAT
    ) ++ _getDaoFactoryParams()
  }

  def _getDaoFactoryParams(): Map[String, String]
}

/**
 * Holds the user-data keys and the suffix lists that define a shapefile group.
 */
object ShapeFileStorageInfo {
  val SHAPE_DBF_HEADER = "atlas.data.vector.shapefile.dbf.header"
  val SHAPE_SHP_HEADER = "atlas.data.vector.shapefile.shp.header"

  val SHP = "shp"
  val SHX = "shx"
  val DBF = "dbf"
  val CPG = "cpg"
  val PRJ = "prj"
  val SBN = "sbn"
  val QIX = "qix"

  /**
   * SHAPE_SUFFIX_ALL drives deletion and file lookup. SHAPE_SUFFIX_MIN lists the files a group
   * must have to exist or be found.
   */
  val SHAPE_SUFFIX_ALL: Array[String] = Array(SHP, SHX, DBF, CPG, PRJ, SBN, QIX)
  val SHAPE_SUFFIX_MIN: Array[String] = Array(SHP, SHX, DBF, PRJ)
  val SHAPE_SUFFIX_WRITE: Array[String] = Array(SHP, SHX, DBF, PRJ, CPG)
}
