/*
 * Manages gw-vector layers in HBase. Each layer is one table whose row keys come from an index key
 * space described in the feature type's user data. createSchema fixes that description, creates
 * the split table and stores the encoded schema as metadata. getSchema reads the metadata back and
 * adds the table's first and last row keys. The read and write DAOs both rebuild the key space
 * from the same user data, so keys match. storageParams is set by _canProcess and is then shared
 * with getCoprocessors and both DAOs.
 */
package com.garralin.atlas.data.vector.gwvector

import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao, AtlasDataName, AtlasDataStore}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.nosql.hbase.HbaseStorageInfo
import com.garralin.atlas.data.vector.gw.datastore.GwVectorAtlasDataStore
import com.garralin.atlas.data.vector.gwvector.dao.{GwVectorDMHbaseRDao, GwVectorDMHbaseWDao, GwVectorDMRDao}
import com.garralin.atlas.dataset.vector.common.{AtlasVectorSchema, AtlasVectorSchemas}
import com.garralin.atlas.index.common.AtlasIndex
import com.garralin.atlas.index.vector.common.geomesa.xz2.XZ2IndexKeySpaceFactory
import com.garralin.atlas.index.vector.common.geomesa.{IndexKeySpace, IndexKeySpaceFactory}
import org.apache.commons.codec.binary.Hex
import org.opengis.feature.simple.SimpleFeatureType

/**
 * gw-vector存储信息: 每个图层一张hbase表(行键为分片+XZ2+要素id), 图层元数据存于元数据表
 */
class GwVectorHbaseStorageInfo extends AtlasStorageInfo with HbaseStorageInfo {

  /**
   * Null until _canProcess runs. getCoprocessors merges it with null, and both DAOs receive it, so
   * _canProcess must be called first.
   */
  var storageParams: Map[String, String] = _

  /**
   * Listing namespaces serves as a round-trip probe of the cluster. Admin is closed in finally
   * even when the call throws.
   */
  override def connection(): Boolean = withConnection { conn =>
    val admin = conn.getAdmin
    try {
      admin.listNamespaceDescriptors()
      true
    } finally {
      admin.close()
    }
  }

  /**
   * 建表并写入元数据; 要素类型的用户数据中记下空间键类型、XZ2层级与分片数, 读写都按它生成行键
   */
  override def createSchema(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    // Precedence for each key: the explicit param, then a value already in the user data, then the
    // system property. For example, an XZ2 shard in params overrides one set on the type. The
    // spatial key defaults to XZ2. These entries must be in place before the table is created,
    // because getSplits reads them.
    val avs = schema.asInstanceOf[AtlasVectorSchema]
    val userData = avs.getSimpleFeatureType.getUserData
    Seq(IndexKeySpaceFactory.SPATIAL_KEY -> XZ2IndexKeySpaceFactory.NAME,
      XZ2IndexKeySpaceFactory.XZ2_LEVEL -> AtlasSystemProperties.getProperty(XZ2IndexKeySpaceFactory.XZ2_LEVEL),
      XZ2IndexKeySpaceFactory.XZ2_SHARD -> AtlasSystemProperties.getProperty(XZ2IndexKeySpaceFactory.XZ2_SHARD))
      .foreach { case (key, default) => userData.put(key, params.getOrElse(key, Option(userData.get(key)).map(_.toString).getOrElse(default))) }
    _createTable(avs, storageName, params)
    // The origin name is set after table creation and before encoding, so the stored metadata
    // carries the storage name that readers open.
    avs.setOriginDataName(storageName)
    _writeMetadata(storageName, AtlasVectorSchemas.encode(avs))
  }

  /**
   * Region split points come from the key space built from the user data written in createSchema,
   * so the regions line up with the shard prefixes of the row keys.
   */
  override protected def getSplits(schema: AtlasSchema, params: Map[String, String]): Seq[Array[Byte]] =
    GwVectorHbaseStorageInfo.getIndexKeySpace(schema.asInstanceOf[AtlasVectorSchema].getSimpleFeatureType).getSplits

  override protected def getCoprocessors(params: Map[String, String]): Seq[String] =
    // Per-call params override storageParams. The feature is on unless the value is "false" in any
    // case. A value such as "yes" makes toBoolean throw.
    if ((storageParams ++ params).getOrElse(GwVectorHbaseStorageInfo.COPROCESSOR_ENABLED, "true").toBoolean)
      Seq(GwVectorHbaseStorageInfo.COPROCESSOR_CLASS)
    else Seq.empty

  /**
   * 读出元数据; 行键起止(十六进制)放入要素类型的用户数据(GwVectorDMRDao.START_KEY/END_KEY)
   */
  override def getSchema(storageName: AtlasDataName, dataName: AtlasDataName, params: Map[String, String]): AtlasSchema = {
    val meta = _getMetadata(storageName)
    if (meta == null) throw NotFoundException(s"未找到数据集:${AtlasDataName.serializable(storageName)}")
    // The metadata bytes are decoded as UTF-8, matching the string encoded on create.
    val avs = AtlasVectorSchemas.decode(dataName, new String(meta, StandardCharsets.UTF_8))
    avs.setOriginDataName(storageName)
    // When the decoded schema lists no feature types, the single type is used, so the read DAO's
    // oSft falls back to it.
    if (avs.getSimpleFeatureTypes == null || avs.getSimpleFeatureTypes.isEmpty) {
      avs.setSimpleFeatureTypes(Seq(avs.getSimpleFeatureType))
    }
    // Both keys are hex-encoded into every listed type and into the default type. A null start key
    // leaves the user data untouched.
    val (startKey, endKey) = _getStartAndEndRowKey(storageName)
    if (startKey != null) {
      (avs.getSimpleFeatureType +: avs.getSimpleFeatureTypes).foreach { sft =>
        sft.getUserData.put(GwVectorDMRDao.START_KEY, Hex.encodeHexString(startKey))
        sft.getUserData.put(GwVectorDMRDao.END_KEY, Hex.encodeHexString(endKey))
      }
    }
    avs
  }

  override def existSchema(storageName: AtlasDataName): Boolean = _exits(storageName)

  override def deleteSchema(storageName: AtlasDataName): Boolean = _delete(storageName)

  override def getAllDataSetNames(storageNameSpace: String): Array[String] = _getAllDataSetNames(storageNameSpace)

  /**
   * 行键即索引, 写入时已生成, 无需另行更新
   */
  override def update[Q, R](storageName: AtlasDataName, atlasIndex: AtlasIndex[Q, R]): Unit = {
  }

  override def getAtlasDataSetReadDao(schema: AtlasSchema, params: Map[String, String]): AtlasDataModelRDao =
    // On key clashes, storage params win over the caller's params because they are appended last.
    new GwVectorDMHbaseRDao(schema.asInstanceOf[AtlasVectorSchema], params ++ storageParams)

  override def getAtlasDataSetWriteDao(storageName: AtlasDataName, atlasSchema: AtlasSchema, createSchema: AtlasSchema): AtlasDataModelWDao =
    // The write DAO receives only the stored connection params. Per-write params come later
    // through write.
    new GwVectorDMHbaseWDao(storageName, atlasSchema, createSchema, storageParams)

  /**
   * 连接由连接池共享, 空闲后由连接池监控关闭
   */
  override def close(): Unit = {
  }

  override def _canProcess(params: Map[String, String]): Boolean = {
    // Stores whatever params are passed and accepts them all. Format selection has already
    // happened upstream, through canProcess.
    storageParams = params
    true
  }

  override def getDataStoreFormat: String = GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT

  override def getDaoFactoryParams(): Map[String, String] =
    Map(AtlasDataStore.DATA_STORE_FORMAT -> GwVectorAtlasDataStore.GW_VECTOR_STORAGE_FORMAT)

  override def getStorageParams(): Map[String, String] = storageParams
}

object GwVectorHbaseStorageInfo {
  // 建表时是否在表上加载协处理器(区域服务器上需有084的jar), 默认加载
  val COPROCESSOR_ENABLED = "atlas.storage.hbase.coprocessor.enabled"

  val COPROCESSOR_CLASS = "com.garralin.atlas.hbase.server.coprocessor.AtlasCoprocessor"

  /**
   * 按要素类型用户数据中的空间键类型、XZ2层级与分片数生成索引键空间
   */
  def getIndexKeySpace(sft: SimpleFeatureType): IndexKeySpace = {
    val userData = sft.getUserData
    val spatialKey = Option(userData.get(IndexKeySpaceFactory.SPATIAL_KEY)).map(_.toString)
      .getOrElse(throw NotFoundException("未找到空间分区类型!"))
    val keySpaceParams = Seq(XZ2IndexKeySpaceFactory.XZ2_LEVEL, XZ2IndexKeySpaceFactory.XZ2_SHARD)
      .flatMap(key => Option(userData.get(key)).map(v => key -> v.toString)).toMap
    IndexKeySpaceFactory(Map(IndexKeySpaceFactory.SPATIAL_KEY -> spatialKey)).createKeyIndexSpace(sft, keySpaceParams)
  }

  /**
   * 行键的分片数, 与生成行键的键空间一致
   */
  def getShardNum(sft: SimpleFeatureType): Int =
    // Falls back to the system property when the type has no shard entry. A non-numeric value
    // makes toInt throw NumberFormatException.
    Option(sft.getUserData.get(XZ2IndexKeySpaceFactory.XZ2_SHARD)).map(_.toString)
      .getOrElse(AtlasSystemProperties.getProperty(XZ2IndexKeySpaceFactory.XZ2_SHARD)).toInt
}
