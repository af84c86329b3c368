/*
 * Reads vector features stored as shapefiles, one shp/shx/dbf trio per element feature type of the
 * schema. partition builds parameter maps, either one per file or several per file cut into fid
 * ranges using the record count from the shx index. Each map carries every key that query reads.
 * query opens the shp and dbf for one map, restores the headers kept in that feature type's user
 * data, reads the fid range, and keeps features passing the spatial and ECQL filter. afterRead
 * clears the feature-type state the schema held for these reads.
 */
package com.garralin.atlas.data.vector.shapefile.dao

import com.garralin.atlas.common.error.{GSparkException, NotFoundException, NotSupportException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.number.NumberRange
import com.garralin.atlas.common.`with`.WithClose
import com.garralin.atlas.data.common.data.AtlasDataModelRDao
import com.garralin.atlas.data.storage.filesystem.common.FileSystemStorageInfo
import com.garralin.atlas.data.vector.common.feature.sft._
import com.garralin.atlas.data.vector.common.wkt.WktUtils
import com.garralin.atlas.data.vector.shapefile.common.ShapeFileReadIterator
import com.garralin.atlas.data.vector.shapefile.common.dbf.{DbaseFileHeader, IndexDbaseFileReader}
import com.garralin.atlas.data.vector.shapefile.common.shp.{IndexShpFileReader, ShpHeader, ShxReader}
import com.garralin.atlas.data.vector.shapefile.storage.common.ShapeFileStorageInfo
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.exception.ExceptionUtils
import org.geotools.filter.LiteralExpressionImpl
import org.geotools.filter.spatial.IntersectsImpl
import org.locationtech.geomesa.filter.expression.FastPropertyName
import org.locationtech.geomesa.filter.factory.FastFilterFactory
import org.opengis.feature.simple.SimpleFeature
import org.opengis.filter.Filter

import scala.collection.mutable.ArrayBuffer

/**
 * shp文件仅仅支持矢量数据,不支持栅格
 *
 */
abstract class ShapeFileDMRDao[F](storageParams: Map[String, String])
  extends AtlasDataModelRDao with LazyLogging {
  // The self-type requires a FileSystemStorageInfo mix-in, which supplies _getStoragePath and
  // _getStandardInput used to resolve the root and open every shp, shx and dbf stream.
  this: FileSystemStorageInfo[F] =>

  /**
   * Evaluated at construction; a schema that is not an AtlasVectorSchema fails here with
   * ClassCastException.
   */
  val atlasVectorSchema: AtlasVectorSchema = aSchema.asInstanceOf[AtlasVectorSchema]
  //存储根目录
  val storagePath:String = _getStoragePath(storageParams)

  /**
   * Missing keys in params fail through Map.apply with NoSuchElementException before any stream is
   * opened. The partition index and fid bounds must parse as Int. elementSft describes the file
   * being read, while the whole schema is passed as the target type.
   */
  override def query[Q, R, T](atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Iterator[T] = {
    val elementSft = atlasVectorSchema
      .getSimpleFeatureTypes(params(ShapeFileDMRDao.SHP_PARTITION_INDEX).toInt)
    val shpPath = params(ShapeFileStorageInfo.SHP)
    val shxPath = params(ShapeFileStorageInfo.SHX)
    val dbfPath = params(ShapeFileStorageInfo.DBF)
    val targetSft = atlasVectorSchema

    // Built before reading so every feature is tested against the same filter instance.
    val filter = getFilter(params)

    //在数据schema中存储了shp对应的dbf文件schema信息
    val dbfHeaderString = elementSft.getUserData.get(ShapeFileStorageInfo.SHAPE_DBF_HEADER).asInstanceOf[String]
    // Headers are not read from the files; they are deserialized from strings stored in the
    // element feature type, so those user-data entries must exist.
    val dbfHeader = DbaseFileHeader.deserialize(dbfHeaderString)

    val shpHeaderString = elementSft.getUserData.get(ShapeFileStorageInfo.SHAPE_SHP_HEADER).asInstanceOf[String]
    val shpHeader = ShpHeader.deserialize(shpHeaderString)

    //读取shx数据
    val shxReader = getShxReader(shxPath)
    // The range is handed to the iterator as its only shape-id range; partition produces start and
    // end values where the end is one past the last 1-based fid.
    val numberRange = NumberRange(
      params(ShapeFileDMRDao.PARTITION_NUM_START_FID).toInt,
      params(ShapeFileDMRDao.PARTITION_NUM_END_FID).toInt)

    // Both streams are opened outside the try, so a failure here, in getShxReader or in parameter
    // parsing is not logged or wrapped below.
    val dbfInput = _getStandardInput(dbfPath,storageParams)
    val shpInput = _getStandardInput(shpPath,storageParams)
    try {
      val shpReader = IndexShpFileReader(shpInput, shpHeader, shxReader)
      val dbfReader = IndexDbaseFileReader(dbfInput, dbfHeader)
      val sfIterator = ShapeFileReadIterator(elementSft, targetSft, shpReader, dbfReader)
      sfIterator.setShapeIdRanges(Array(numberRange))

      // Features are collected eagerly because the finally block closes both inputs before the
      // caller consumes the returned iterator.
      val result = scala.collection.mutable.Buffer[SimpleFeature]()
      while (sfIterator.hasNext) {
        val sf = sfIterator.next()
        if (filter.evaluate(sf))
          result.append(sf)
      }
      result.iterator.asInstanceOf[Iterator[T]]
    } catch {
      case e:GSparkException=>{
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw e
      }
      // Any non-GSpark failure is logged and rethrown as UnCatchException carrying only the root
      // cause.
      case e:Throwable=>{
        logger.error(ExceptionUtils.getRootCauseMessage(e))
        throw UnCatchException("未捕获异常:",ExceptionUtils.getRootCause(e))
      }
    }
    finally {
      // Null checks guard the inputs; closing happens on success and on every rethrow path.
      if (dbfInput != null) dbfInput.close()
      if (shpInput != null) shpInput.close()
    }
  }

  /**
   * With a non-empty ECQL, the result is that filter ANDed with the spatial constraint when one
   * exists. Without ECQL, it is the spatial constraint alone, or Filter.INCLUDE when the schema
   * has no query range.
   */
  def getFilter(params: Map[String, String]): Filter = {
    //空间范围过滤
    val geomIndex = atlasVectorSchema.indexOf(atlasVectorSchema.getGeomField)
    // The query range geometry is written as WKT and tested with Intersects against the geometry
    // attribute, addressed by its index in the schema.
    val selectRangeFilter = atlasVectorSchema.getQueryRange.map(geometry => {
      new IntersectsImpl(new FastPropertyName.FastPropertyNameAttribute(atlasVectorSchema.getGeomField, geomIndex)
        , new LiteralExpressionImpl(WktUtils.write(geometry)))
    })
    //属性查询过滤
    val filter = params.get(AtlasVectorSchema.SCHEMA_FILTER_CQL)
      .filter(StringUtils.isNotEmpty)
      .map(ecql => {
        //转换ecql,并合并空间约束
        var filter = FastFilterFactory.toFilter(atlasVectorSchema, ecql)
        // Parsed against the full schema, so the ECQL may reference any of its attributes.
        if (selectRangeFilter.isDefined)
          filter = FastFilterFactory.factory.and(filter, selectRangeFilter.get)
        filter
      }).getOrElse(
      if (selectRangeFilter.isDefined) selectRangeFilter.get else Filter.INCLUDE
    )
    filter
  }

  /**
   * 对指定查询条件，对数据进行分区
   */
  override def partition[Q, R](atlasIndex: AtlasIndex[Q, R], params: Map[String, String]): Array[Map[String, String]] = {
    //属性刷选
    val cql = params.getOrElse(AtlasVectorSchema.SCHEMA_FILTER_CQL, null)
    //按照元素要素类型遍历
    val sfts = atlasVectorSchema.getSimpleFeatureTypes

    //判断当前的划分方式
    val partitionMode = params.get(ShapeFileDMRDao.SHP_PARTITION_MODE)

    val arrayBuffer = new ArrayBuffer[Map[String, String]]()
    // An absent mode yields one partition per file; number_per_partition splits by record count;
    // any other mode is rejected.
    partitionMode match {
      // The per-partition count is read lazily, so the NotFoundException is thrown only when the
      // key is missing; a non-numeric value fails in toInt.
      case Some(ShapeFileDMRDao.PARTITION_BY_NUM) =>{
        //依次获取每个图幅对应的shp,shx,dbf文件
        //根据shx信息构建划分
        val numberPerData = params.getOrElse(ShapeFileDMRDao.SHP_PARTITION_PARAMS
          , throw NotFoundException("没有找到读取数据时，单个数据划分参数!")).toInt
        //按照单个分区包含的要素个数进行划分
        for (elementSftIndex <- sfts.indices) {
          val shpFilePath = sfts(elementSftIndex).getUserData.get(ShapeFileStorageInfo.SHP).toString
          val dbfFilePath = sfts(elementSftIndex).getUserData.get(ShapeFileStorageInfo.DBF).toString
          // The shx path is derived from the shp path by replacing its extension, not read from
          // user data.
          val shxFilePath = StringUtils.substringBeforeLast(shpFilePath, ".") + "." + ShapeFileStorageInfo.SHX

          val shxReader = getShxReader(shxFilePath)
          val recordCount = shxReader.getRecodeCount

          // These file paths and the CQL are shared by every range cut from this file.
          val baseParams = Map(
            ShapeFileStorageInfo.SHX->shxFilePath,
            ShapeFileStorageInfo.SHP->shpFilePath,
            ShapeFileStorageInfo.DBF->dbfFilePath,
            AtlasVectorSchema.SCHEMA_FILTER_CQL -> cql
          )
          //按照指定要素个数划分分区
          if(recordCount <= numberPerData) {
            //整个shp文件全部数据集
            arrayBuffer.append(Map(ShapeFileDMRDao.SHP_PARTITION_INDEX -> elementSftIndex.toString
              , ShapeFileDMRDao.PARTITION_NUM_START_FID -> 1.toString
              , ShapeFileDMRDao.PARTITION_NUM_END_FID -> (recordCount + 1).toString
            ) ++ baseParams)
          }else{
            //计算需要切分的块数
            val partitionNum = Math.ceil(recordCount.toDouble / numberPerData).toInt
            //每块需要包含的数据个数
            val perPartitionNum = Math.ceil(recordCount.toFloat / partitionNum).toInt
            logger.debug(s"每个分区读取的图斑数量:${perPartitionNum}")

            //计算每一块的起始行和终止行号
            var index = 1
            // Example with 10 records and 4 per partition: partitionNum is ceil(2.5)=3 and
            // perPartitionNum is ceil(10/3)=4. The ranges become 1~5, 5~9 and 9~11, where the last
            // end is clamped to recordCount + 1. Each end equals the next start.
            while (index <= recordCount) {
              val endId = Math.min(index + perPartitionNum, recordCount + 1)
              logger.debug(s"每个分区读取的fid范围:${index} ~ ${endId}")
              arrayBuffer.append(Map(ShapeFileDMRDao.SHP_PARTITION_INDEX -> elementSftIndex.toString
                , ShapeFileDMRDao.PARTITION_NUM_START_FID -> index.toString
                , ShapeFileDMRDao.PARTITION_NUM_END_FID -> endId.toString) ++
                baseParams
              )
              index += perPartitionNum
            }
          }
        }
        arrayBuffer.toArray
      }
      // Unknown modes abort the whole partitioning instead of falling back.
      case Some(mode)=> {
        throw NotSupportException(s"不支持当前读取划分模式:${mode}")
      }
      // Each file becomes one partition spanning fids 1 to recordCount + 1, so the shx is still
      // read to obtain its record count.
      case None=>{
        //不进行划分，一个shp文件作为一个读取单元
        for (index <- 0 until sfts.length) {
          val shpFilePath = sfts(index).getUserData.get(ShapeFileStorageInfo.SHP).toString
          val dbfFilePath = sfts(index).getUserData.get(ShapeFileStorageInfo.DBF).toString
          val shxFilePath = StringUtils.substringBeforeLast(shpFilePath, ".") + "." + ShapeFileStorageInfo.SHX

          val shxReader = getShxReader(shxFilePath)
          val recordCount = shxReader.getRecodeCount

          //整个shp文件全部数据集,shp文件起始fid从1开始
          arrayBuffer.append(Map(ShapeFileDMRDao.SHP_PARTITION_INDEX -> index.toString
            , AtlasVectorSchema.SCHEMA_FILTER_CQL -> cql
            , ShapeFileStorageInfo.SHX->shxFilePath
            , ShapeFileStorageInfo.SHP->shpFilePath
            , ShapeFileStorageInfo.DBF->dbfFilePath
            , ShapeFileDMRDao.PARTITION_NUM_START_FID -> 1.toString
            , ShapeFileDMRDao.PARTITION_NUM_END_FID -> (recordCount + 1).toString))
        }
        arrayBuffer.toArray
      }
    }
  }

  /**
   * The shx stream is read fully into ShxReader inside WithClose and closed before returning, so
   * the reader does not hold the stream open.
   */
  def getShxReader(shxPath: String): ShxReader = {
    val shxInput = _getStandardInput(shxPath,storageParams)
    var shxReader:ShxReader = null
    WithClose(shxInput) {
      si => {
        shxReader = ShxReader(si)
      }
    }
    shxReader
  }

  /***
   * 读取完成后清理schema中的元素要素类型信息
   */
  override def afterRead(): Unit = {
    // After this, getSimpleFeatureTypes is null and the user data holding headers and paths is
    // gone, so partition or query on this schema must not run again without restoring them.
    atlasVectorSchema.setOriginDataName(null)
    atlasVectorSchema.setSimpleFeatureTypes(null)
    atlasVectorSchema.getSimpleFeatureType.getUserData.clear()
  }
}

/**
 * Parameter keys and the mode value exchanged through the string maps that partition returns and
 * query consumes.
 */
object ShapeFileDMRDao {
  //shp源数据的shx依照json文本进行存储
  val SHP_SHX_JSON = "shp.shx.json"
  val SHP_BASE_PATH = "shp.base.path"
  val SHP_PARTITION_INDEX = "shp.partition.index"
  val SHP_READ_PROCESS = "shp.read.process"
  val SHP_WRITE_PROCESS = "shp.write.process"
  val SHP_PARTITION_MODE = "shp.partition.mode"
  //数据划分参数
  val SHP_PARTITION_PARAMS = "shp.partition.params"
  //按照图斑个数划分
  val PARTITION_BY_NUM = "number_per_partition"
  //当前分区内开始读取的fid
  val PARTITION_NUM_START_FID = "shp.partition.num.start.fid"
  //当期分区内结束读取的fid
  val PARTITION_NUM_END_FID = "shp.partition.num.end.fid"

}
