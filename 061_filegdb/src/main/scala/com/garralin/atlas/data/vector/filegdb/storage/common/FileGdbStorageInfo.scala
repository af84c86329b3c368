/*
 * Provides File Geodatabase storage on top of a file-system backend, working with .gdb folders
 * through GDAL's OpenFileGDB driver and with the raw catalog and layer files. Schema creation and
 * layer deletion open a GDAL DataSource and always release it in a finally block. Schema reading
 * goes getSchema → getAllLayerNameMap → getLayerFileMap: the catalog .table/.tablx pair gives each
 * layer's file stem, and each layer's own pair is then parsed into a feature type. The path
 * helpers come from the self-typed FileSystemStorageInfo, and subclasses supply _getCompletePath,
 * _connection and _getDaoFactoryParams.
 */
package com.garralin.atlas.data.vector.filegdb.storage.common

import com.garralin.atlas.common.error.{IoException, NotFoundException, NotImplementedException, NotMatchException, NotSupportException}
import com.garralin.atlas.common.io.StandardInput
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.jts.JTSUtils
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB
import com.garralin.atlas.data.vector.filegdb.common.ParseGDB.FileGdb
import com.garralin.atlas.data.vector.filegdb.dao.FileGdbDMDaoFactory
import com.garralin.atlas.data.vector.filegdb.datastore.FileGdbAtlasDataStore
import com.garralin.atlas.data.vector.gdal.common.{GDAL_DataSource_Helper, GDAL_Driver_Helper, GDAL_Layer_Helper, GDAL_Register}
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.gdal.ogr.{DataSource, Driver}
import org.locationtech.geomesa.filter.FilterHelper
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.locationtech.jts.geom.Geometry

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.util.Try

/**
 * 基于FileGdb库的通用GDB存储抽象
 */
abstract class FileGdbStorageInfo[F] extends AtlasStorageInfo {
  // Any concrete class must also be a FileSystemStorageInfo[F], which supplies _getStoragePath,
  // _mergePath, _isExist, _makeDir, _listDir, _delete and _getExistStandardInput.
  this: FileSystemStorageInfo[F] =>

  /**
   * Source of the storage root path, also passed when opening streams and handed to both DAO
   * kinds.
   */
  protected var storageParams: Map[String, String]

  /**
   * The subclass connection step runs first. A missing storage root only logs a warning and
   * returns false rather than throwing.
   */
  override def connection(): Boolean = {
    _connection()

    val exist = _isExist(_getStoragePath(storageParams))
    if (!exist) logger.warn(s"连接的数据路径不存在:${_getStoragePath(storageParams)}")
    exist
  }

  override def createSchema(schema: AtlasSchema,
                            storageName: AtlasDataName,
                            params: Map[String, String]): Unit = {
    // With no params, this defaults to overwrite mode (append false) with force write on.
    val isAppend = params.getOrElse(AtlasStorageInfo.STORAGE_IS_APPEND, "false").toBoolean
    val writeForce = params.getOrElse(AtlasStorageInfo.STORAGE_WRITE_FORCE, "true").toBoolean

    // Vector drivers must be registered before the OpenFileGDB driver can be looked up by name.
    GDAL_Register.registerVectorAllIfNot()

    //GDB驱动的概念是文件夹，需要启用递归创建
    _makeDir(_getStoragePath(storageParams))

    val driver: Driver = GDAL_Driver_Helper.GetOgrDriverByName("OpenFileGDB")
    GDAL_DataSource_Helper.testCreateDataSource(driver)

    //需要判断的有两步
    //1.数据集是否存在(GDB文件夹是否存在)
    //2.图层名称是否存在
    if (StringUtils.isNotEmpty(storageName.nameSpace)) {
      //必须按照gdb模式来命名,命名空间必须使用以 .gdb 结尾的文件夹
      if (!StringUtils.endsWithIgnoreCase(storageName.nameSpace, s".${FileGdbStorageInfo.GDB_SUFFIX}")) {
        // The check ignores case, so "roads.GDB" passes and "roads" throws.
        throw NotMatchException("文件夹后缀必须以.gdb结尾")
      }

      val gdbPath = _mergePath(_getStoragePath(storageParams), storageName.nameSpace)
      val completePath = this._getCompletePath(gdbPath)

      // An existing folder is opened and a missing one is created, so ds can be null only if GDAL
      // fails on either path.
      var ds: DataSource = if (_isExist(gdbPath)) {
        //需要判断是否可以处理
        GDAL_DataSource_Helper.getDataSource(driver, completePath)
      }
      else {
        GDAL_DataSource_Helper.createDataSource(driver, completePath)
      }

      try {
        if (ds == null) {
          logger.warn(s"GDAL无法获取到 ${completePath} 中的数据源")

          // Without force write, an unreadable folder aborts. With force write, the whole .gdb
          // folder is deleted and rebuilt, which drops every other layer in it.
          if (!writeForce) {
            throw IoException(s"GDAL无法获取到 ${completePath} 中的数据源")
          }

          //如果写入模式是强制的，则需要处理
          _delete(gdbPath)
          ds = GDAL_DataSource_Helper.createDataSource(driver, completePath)
        }

        // In overwrite mode a named layer is dropped up front so the writer can recreate it. In
        // append mode the existing layer is kept.
        if (StringUtils.isNotEmpty(storageName.localName)) {
          //指定了图层名称

          if (!isAppend) {
            //覆盖写入，先删除原始数据
            GDAL_Layer_Helper.deleteLayerIfExist(ds, storageName.localName, writeForce)
          }
        } else {
          // Without a layer name, only append mode is accepted, and testCreateLayer checks that
          // the data source can take a new layer.
          if (!isAppend) {
            throw NotSupportException("没有设置保存名称，仅支持追加写入数据!")
          }

          //测试创建用户可能使用的图层
          GDAL_Layer_Helper.testCreateLayer(ds)
        }

      } finally {
        // Try swallows cleanup errors so any exception from the try body is the one that
        // propagates.
        if (ds != null) Try {
          ds.delete()
        }
      }
    } else {
      // With no namespace nothing is opened or created. The call only validates that it is an
      // append and that a layer name is given.
      if (!isAppend) {
        throw NotSupportException("没有设置保存命名空间，仅支持追加写入数据!")
      }

      if (!StringUtils.isNotEmpty(storageName.localName))
        throw NotFoundException("命名空间为空时必须指定图层名称!")
    }
  }

  /**
   * Builds one feature type per matched layer. Each is parsed from the layer's .table/.tablx pair,
   * found by joining root, actual namespace and file stem. The feature types are then merged into
   * a single AtlasVectorSchema filtered by the optional column, EPSG and CQL params.
   */
  override def getSchema(storageName: AtlasDataName,
                         dataName: AtlasDataName,
                         params: Map[String, String]): AtlasSchema = {
    val nameMap = getAllLayerNameMap(storageName)
    val nameIterator = nameMap.keysIterator

    val storagePath = _getStoragePath(storageParams)
    val sfts = ArrayBuffer[org.opengis.feature.simple.SimpleFeatureType]()

    while (nameIterator.hasNext) {
      val rawDataName = nameIterator.next()
      val layerPath = nameMap(rawDataName)
      val layerPathPrefix = _mergePath(storagePath, rawDataName.nameSpace, layerPath)
      val layerNameTable = s"$layerPathPrefix.${ParseGDB.FileGdb.TABLE_SUFFIX}"
      val layerNameTablx = s"$layerPathPrefix.${ParseGDB.FileGdb.TABLX_SUFFIX}"

      val tableInput: StandardInput = _getExistStandardInput(layerNameTable, storageParams)
      val tablxInput: StandardInput = _getExistStandardInput(layerNameTablx, storageParams)

      try {
        val schema = FileGdb.getSchema(tableInput, tablxInput, rawDataName)
        // The layer's path prefix is kept in each feature type's user data so later readers can
        // locate its files.
        schema.getUserData.put(FileGdbStorageInfo.GDB_LAYER_PATH_PREFIX, layerPathPrefix)
        sfts.append(schema)
      } finally {
        Try(tableInput.closeStream())
        Try(tablxInput.closeStream())
      }
    }

    val atlasSchema = AtlasVectorSchema(dataName)
    atlasSchema.setOriginDataName(storageName)
    atlasSchema.setSimpleFeatureTypes(sfts)

    //schema元数据解析处理。
    //进行过滤参数处理
    val selectColumnsOpt = params.get(AtlasVectorSchema.SCHEMA_SELECT_COLUMNS)
    val epsgOpt = params.get(AtlasVectorSchema.SCHEMA_UNITY_EPSG)

    // 基于过滤条件计算初步的查询范围
    var geoFilterOpt: Option[Geometry] = None
    val cqlOpt = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL)
    if (cqlOpt.isDefined) {
      // A spatial bound is derived only for a single layer. The geometries the CQL places on the
      // default geometry attribute are unioned. With several layers the filter is ignored for
      // bounding and only a warning is logged.
      if(sfts.size > 1){
        //多sft，不支持自动解析查询范围
        logger.warn("设置的筛选表达式不生效")
      }else{
        val filterVisitor = FilterHelper.extractGeometries(
          FastFilterFactory.toFilter(sfts.head, cqlOpt.get),
          sfts.head.getGeometryDescriptor.getLocalName)
        if (filterVisitor.nonEmpty) {
          val union = JTSUtils.toUnionGeometry(filterVisitor.values)
          geoFilterOpt = Some(union)
        }
      }
    }

    //组合成最终schema
    AtlasVectorSchemaUtils.combineMultiSft(atlasSchema, selectColumnsOpt, epsgOpt, geoFilterOpt)
    atlasSchema.getUserData.put(DataManager.DATA_TYPE,DataManager.DataType.VECTOR)

    AtlasVectorSchemaUtils.addIdentity(atlasSchema)

    atlasSchema
  }

  /**
   * Only the .gdb folder's existence is checked, not the layer. Like createSchema, it creates the
   * storage root and tests the driver as a side effect, and an empty namespace yields false.
   */
  override def existSchema(storageName: AtlasDataName): Boolean = {
    GDAL_Register.registerVectorAllIfNot()

    _makeDir(_getStoragePath(storageParams))

    val driver: Driver = GDAL_Driver_Helper.GetOgrDriverByName("OpenFileGDB")
    GDAL_DataSource_Helper.testCreateDataSource(driver)

    //需要判断的有两步
    //1.数据集是否存在(GDB文件夹是否存在)
    //2.图层名称是否存在
    if (StringUtils.isNotEmpty(storageName.nameSpace)) {
      //必须按照gdb模式来命名,命名空间必须使用以 .gdb 结尾的文件夹
      if (!StringUtils.endsWithIgnoreCase(storageName.nameSpace, s".${FileGdbStorageInfo.GDB_SUFFIX}")) {
        throw NotMatchException("文件夹后缀必须以.gdb结尾")
      }

      val gdbPath = _mergePath(_getStoragePath(storageParams), storageName.nameSpace)
      _isExist(gdbPath)
    } else {
      false
    }
  }

  /**
   * Looks up layers by index, comparing names without case, and deletes the first match. Returns
   * false if no layer matches.
   */
  override def deleteSchema(storageName: AtlasDataName): Boolean = {
    val driver = GDAL_Driver_Helper.GetOgrDriverByName("OpenFileGDB")

    val gdbPath = _mergePath(_getStoragePath(storageParams), storageName.nameSpace)
    val completePath = this._getCompletePath(gdbPath)

    val datasource = GDAL_DataSource_Helper.getDataSource(driver, completePath)

    try {
      var isContinue = true
      var iLayer = -1
      var i = 0
      while (i < datasource.GetLayerCount() && isContinue){
        if(StringUtils.equalsIgnoreCase(storageName.localName,datasource.GetLayerByIndex(i).GetName())){
          iLayer = i
          isContinue = false
        }
        i += 1
      }
      if(iLayer == -1){
        false
      }else{
        datasource.DeleteLayer(iLayer)
        true
      }
    } finally {
      // The native data source is released even when deletion throws.
      if (datasource != null) Try {
        datasource.delete()
      }
    }
  }

  /**
   * Lists the layer names read from the catalog of one namespace, which must be non-empty.
   */
  override def getAllDataSetNames(storageNameSpace: String): Array[String] = {
    getLayerFileMap(storageNameSpace)._2.keySet.toArray
  }

  /**
   * Maps each requested layer, keyed by actual folder name and catalog layer name, to its file
   * stem. An empty namespace scans every root entry ending in ".gdb", matched with case here,
   * unlike the other suffix checks.
   */
  private def getAllLayerNameMap(storageName: AtlasDataName): Map[AtlasDataName,String] = {
    if (StringUtils.isNotEmpty(storageName.nameSpace) &&
      !StringUtils.endsWithIgnoreCase(storageName.nameSpace, s".${FileGdbStorageInfo.GDB_SUFFIX}")) {
      throw NotMatchException("文件夹后缀必须以.gdb结尾")
    }

    val storageNameSpaces = ArrayBuffer[String]()
    if(StringUtils.isEmpty(storageName.nameSpace)){
      //当数据集名称为空时，获取整个存储下的所有图层
      val gdbNames = _listDir(_getStoragePath(storageParams)).map({ file =>
        _getName(file)
      }).filter(gdbName => {
        StringUtils.endsWith(gdbName,s".${FileGdbStorageInfo.GDB_SUFFIX}")
      })
      storageNameSpaces.appendAll(gdbNames)
    }else{
      storageNameSpaces.append(storageName.nameSpace)
    }

    val mapList = ArrayBuffer[(AtlasDataName,String)]()
    val hasLocalName = StringUtils.isNotEmpty(storageName.localName)

    for(i <- storageNameSpaces.indices){
      val (nNameSpace,layerFileMap) = getLayerFileMap(storageNameSpaces(i))

      // A lowercase-to-original map gives lookup that ignores case. If two layer names differ only
      // by case, the later one wins.
      val layerFileNameMap = layerFileMap.map(kv => (kv._1.toLowerCase,kv._1))

      if(hasLocalName){
        //只添加指定的图层
        val simpleFileName = layerFileMap(layerFileNameMap.getOrElse(storageName.localName.toLowerCase,{
          // The getOrElse default is evaluated only on a miss, so a missing layer throws instead
          // of yielding a value.
          throw NotFoundException(s"该数据集 ${storageNameSpaces(i)} 不包含指定的图层 ${storageName.localName}")
        }))
        mapList.append((AtlasDataName(nNameSpace,layerFileNameMap(storageName.localName.toLowerCase)),simpleFileName))
      }else{
        //添加所有图层
        layerFileMap.foreach({
          case (layerName,simpleFileName) =>
            mapList.append((AtlasDataName(nNameSpace,layerName),simpleFileName))
        })
      }
    }
    mapList.toMap
  }

  /**
   * Resolves the namespace against the root listing without case, so "A.GDB" finds folder "a.gdb".
   * Returns that real folder name with a layer-name to file-stem map read from the catalog table
   * pair.
   */
  private def getLayerFileMap(storageNameSpace: String): (String, Map[String,String]) = {
    if (StringUtils.isEmpty(storageNameSpace)) {
      throw NotFoundException("请指定命名空间!")
    }

    val storagePath = _getStoragePath(storageParams)
    val nStorageNameSpaceOpt = _listDir(storagePath).map({ file =>
      _getName(file)
    }).find(dirName => StringUtils.equalsIgnoreCase(storageNameSpace, dirName))

    if (nStorageNameSpaceOpt.isEmpty) {
      throw NotFoundException(s"未找到指定名称${storageNameSpace}的FileGdb文件!")
    }

    val gdbPath = _mergePath(storagePath, nStorageNameSpaceOpt.get)
    val a1TablePath = _mergePath(gdbPath, FileGdb.A1_TABLE)
    val a1TablxPath = _mergePath(gdbPath, FileGdb.A1_TABLX)

    val a1TableInput = _getExistStandardInput(a1TablePath, storageParams)
    val a1TablxInput = _getExistStandardInput(a1TablxPath, storageParams)

    val resultMap = mutable.Map[String,String]()
    try {
      // Catalog entries are put in order, so a repeated layer name keeps its last file stem.
      FileGdb.catalogTable(a1TableInput, a1TablxInput).foreach(table => resultMap.put(table._1,table._2))
    } finally {
      Try(a1TableInput.closeStream())
      Try(a1TablxInput.closeStream())
    }

    (nStorageNameSpaceOpt.get,resultMap.toMap)
  }

  override def update[Q, R](storageName: AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw NotImplementedException("未实现索引更新方法")
  }

  /**
   * Call params are appended after storageParams, so on a shared key the call's value overrides.
   */
  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao = {
    val fileGdbDMDaoFactory = FileGdbDMDaoFactory.getDao(_getStorageName)
    WithTargetClass(schema) { atlasVectorSchema =>
      fileGdbDMDaoFactory.createDMRDao(atlasVectorSchema, storageParams ++ params)
    }
  }

  /**
   * Unlike the read DAO, only storageParams are passed. createSchema must be an AtlasVectorSchema
   * or the cast throws.
   */
  override def getAtlasDataSetWriteDao(storageName: AtlasDataName,
                                       atlasSchema: AtlasSchema,
                                       createSchema: AtlasSchema): AtlasDataModelWDao = {
    val fileGdbDMDaoFactory = FileGdbDMDaoFactory.getDao(_getStorageName)

    WithTargetClass(atlasSchema) { atlasVectorSchema =>
      fileGdbDMDaoFactory.createDMWDao(storageName, atlasVectorSchema, createSchema.asInstanceOf[AtlasVectorSchema], storageParams)
    }
  }

  override def getDataStoreFormat: String = {
    FileGdbAtlasDataStore.FILEGDB_STORAGE_FORMAT
  }

  override def getStorageParams: Map[String, String] = storageParams

  override def getDaoFactoryParams: Map[String, String] = {
    // Subclass params come last and so override the format entry if they use the same key.
    Map(AtlasDataStore.DATA_STORE_FORMAT -> FileGdbAtlasDataStore.FILEGDB_STORAGE_FORMAT) ++ _getDaoFactoryParams
  }

  protected def _getCompletePath(path: String): String

  protected def _connection(): Unit

  def _getDaoFactoryParams: Map[String, String]

}

object FileGdbStorageInfo extends Serializable {
  /**
   * Stored without the dot, so every suffix check prepends "." itself.
   */
  val GDB_SUFFIX = "gdb"

  /**
   * User-data key under which getSchema records each layer's file path prefix.
   */
  val GDB_LAYER_PATH_PREFIX = "atlas.data.vector.filegdb.layer.path.prefix"
}
