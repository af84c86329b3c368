/*
 * Reads GeoJSON whose content is passed in the parameters themselves, not as a path to a file.
 * _canProcess accepts only the CLOB_CORDER or BLOB_CORDER storage formats. For BLOB it decodes the
 * value to text, and it stores the format and the text in storageParams. getSchema parses that
 * text into a vector schema, and getAtlasDataSetReadDao asks the DAO factory for that format for a
 * reader. storageParams stays null until _canProcess accepts, so that call must come first.
 * Creating, writing and updating throw NotImplementedException, and the existence and listing
 * methods report nothing.
 */
package com.garralin.atlas.data.vector.geojson.storage.lob

import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.error.{NotImplementedException, ParamException}
import com.garralin.atlas.common.utils.GZipUtils
import com.garralin.atlas.common.`with`.WithTargetClass
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.vector.geojson.storage.common.GeoJsonDataParams
import com.garralin.atlas.data.vector.geojson.dao.GeoJsonDMDaoFactory
import com.garralin.atlas.data.vector.geojson.datastore.GeoJsonAtlasDataStore
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemaUtils}
import com.garralin.atlas.index.common.AtlasIndex
import org.apache.commons.codec.binary.Base64
import org.geotools.data.geojson.GeoJSONReaderWithCrs

/**
 * geojson内容直接作为参数传入的存储信息:
 * CLOB为geojson文本, BLOB为gzip压缩后的base64编码
 */
class GeoJsonLobStorageInfo extends AtlasStorageInfo {

  /**
   * Null until _canProcess accepts; afterwards the STORAGE_PATH key holds the GeoJSON text itself,
   * not a path.
   */
  protected var storageParams:Map[String,String] = _

  override def connection(): Boolean = true

  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String,String]): Unit = {
    throw NotImplementedException("未实现创建数据方法!")
  }

  override def getSchema(storageName:AtlasDataName, dataName: AtlasDataName, params: Map[String,String]): AtlasSchema = {
    // The stored text is parsed again on every call, so each schema request re-reads the whole
    // document.
    val featureIterator = GeoJSONReaderWithCrs.parseFeatureCollection(storageParams(AtlasStorageInfo.STORAGE_PATH))
    val sft = featureIterator.getSchema
    val avs = new AtlasVectorSchema(dataName)
    avs.setSimpleFeatureTypes(List(sft))
    // The parsed type is kept as given in the list, while the main type gets lower-cased attribute
    // names.
    avs.setSimpleFeatureType(AtlasVectorSchemaUtils.lowerAttributeName(sft))
    avs.getUserData.put(DataManager.DATA_TYPE, DataManager.DataType.VECTOR)
    AtlasVectorSchemaUtils.addIdentity(avs)
    avs
  }

  override def existSchema(storageName: AtlasDataName): Boolean = false

  override def deleteSchema(storageName: AtlasDataName): Boolean = false

  override def getAllDataSetNames(storageNameSpace:String): Array[String] =Array()

  override def update[Q, R](storageName: AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit = {
    throw NotImplementedException("未实现更新数据方法!")
  }

  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String,String]): AtlasDataModelRDao = {
    // In storageParams ++ params the call's params win on a clash, so a caller can override the
    // stored format or text.
    val fileGdbDMDaoFactory = GeoJsonDMDaoFactory.getDao(storageParams(AtlasStorageInfo.STORAGE_FORMAT))
    WithTargetClass[AtlasVectorSchema]()(schema, (atlasVectorSchema: AtlasVectorSchema) =>
      fileGdbDMDaoFactory.createDMRDao(atlasVectorSchema, storageParams ++ params)
    )
  }

  override def getAtlasDataSetWriteDao(storageName:AtlasDataName, atlasSchema: AtlasSchema, createSchema: AtlasSchema): AtlasDataModelWDao = {
    throw NotImplementedException("未实现写数据方法!")
  }

  override def close(): Unit = {}

  override def _canProcess(params: Map[String, String]): Boolean = {
    // A missing or different format returns false and leaves storageParams as it was.
    if(params.get(AtlasStorageInfo.STORAGE_FORMAT).exists(Array(GeoJsonDataParams.CLOB_CORDER, GeoJsonDataParams.BLOB_CORDER).contains)){
      val storageFormat = params(AtlasStorageInfo.STORAGE_FORMAT)
      // The format matched but the content is missing, which throws ParamException rather than
      // returning false.
      val storagePath = params.getOrElse(AtlasStorageInfo.STORAGE_PATH, throw ParamException(s"未在参数中发现数据路径${AtlasStorageInfo.STORAGE_PATH}对应的值!"))
      val geojsonContext = storageFormat match {
        // BLOB values go through Base64 decoding, then gzip decompression, then UTF-8 decoding;
        // CLOB values are used verbatim.
        case GeoJsonDataParams.BLOB_CORDER => new String(GZipUtils.unzip(Base64.decodeBase64(storagePath)),StandardCharsets.UTF_8)
        case GeoJsonDataParams.CLOB_CORDER => storagePath
      }

      // Each accepting call replaces the earlier state, so the last accepted params decide what
      // every later call reads.
      storageParams = Map(
        AtlasStorageInfo.STORAGE_FORMAT-> storageFormat,
        AtlasStorageInfo.STORAGE_PATH->geojsonContext
      )

      true
    }else false
  }

  override def getDataStoreFormat: String = GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT

  /**
   * The map from this method passes GeoJsonDMLobDaoFactory.globalCanProcess, because it carries
   * both the GeoJSON store format and the LOB format.
   */
  override def getDaoFactoryParams: Map[String, String] = {
    Map(AtlasDataStore.DATA_STORE_FORMAT -> GeoJsonAtlasDataStore.GEOJSON_STORAGE_FORMAT,
      AtlasStorageInfo.STORAGE_FORMAT -> storageParams(AtlasStorageInfo.STORAGE_FORMAT))
  }

  override def getStorageParams: Map[String, String] = storageParams
}
