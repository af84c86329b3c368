package com.garralin.atlas.data.storage.nosql.common

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema

/**
  * nosql存储、读取适配
  */
trait NoSqlStorageInfo[WRITER, READER] {

  //--------------------------------数据集相关操作------------------------------------

  /**
    * 创建表
    */
  protected def _createTable(schema: AtlasSchema,
     storageName: AtlasDataName,
     params: Map[String, String]): Unit

  /**
    * 创建Meta表
    */
  protected def _createMetaIfNotExist(): Unit

  /**
    * 更新表的Meta
    */
  protected def _writeMetadata(storageName: AtlasDataName, context: String): Unit

  /**
    * 判断表是否存在
    */
  protected def _exits(storageName: AtlasDataName): Boolean

  /**
    * 删除表
    */
  protected def _delete(storageName: AtlasDataName): Boolean

  /**
    * 获取表的Meta
    */
  protected def _getMetadata(storageName: AtlasDataName): Array[Byte]

  /**
    * 获取当前表的row起始和结尾row key
    */
  protected def _getStartAndEndRowKey(storageName: AtlasDataName): (Array[Byte], Array[Byte])

  /**
    * 列出所有表
    */
  protected def _getAllDataSetNames(storageNameSpace: String): Array[String]

  /**
    * 存储模块名称
    */
  protected def _getStorageName: String

  /**
    * 根据旧的Meta生成新的Meta并更新
    */
  protected def _updateMetadata(storageDataName: AtlasDataName, updateSchema: Array[Byte] => String): Unit

  //--------------------------------加锁读写相关操作------------------------------------
  /**
   * 获取写实例
   *
   * @param params 写入参数
   * @return 数据源标识和写实例
   */
  protected def _getWriteInstanceFromPool(params: Map[String, String],
                                          storageName: AtlasDataName): (String, WRITER)

  /**
   * 关闭写实例
   *
   * @param datasourceId 数据源标识
   * @param instance 写实例
   */
  protected def _closeWriterInstance(datasourceId: String, instance: WRITER): Unit

  /**
    * 获取读实例
    *
    * @param params 读取参数
    * @return 数据源标识和读实例
    */
  protected def _getReadeInstanceFromPool(params: Map[String, String],
                                          storageName: AtlasDataName): (String, READER)

  /**
    * 读取底层存储数据
    *
    * @param instance    _getReadeInstanceFromPool方法获取的实例
    * @param readParams  读取参数
    * @param startRowKey 起始rowkey位置
    * @param limit       读取数据长度
    * @param zShard      分片编号
    */
  protected def _readData(instance: READER,
                          readParams: Map[String, String],
                          startRowKey: String,
                          limit: Int,
                          zShard: Int): Iterator[(Array[Byte], Array[Byte])]

  /**
   * 定位到指定偏移位置的Key
   */
  def _offsetToPosition[FILTER](instance: READER,
                                filter: FILTER,
                                readParams: Map[String, String],
                                zShard: Int,
                                skipLenght: Int): Array[Byte]

  /**
    * 读取底层存储数据
    *
    * @param instance    _getReadeInstanceFromPool方法获取的实例
    * @param readParams  读取参数
    * @param startRowKey 起始rowkey位置
    * @param limit       读取数据长度
    * @param zShard      分片编号
    */
  def _readData[FILTER](instance: READER,
                        filter: FILTER,
                        readParams: Map[String, String],
                        startRowKey: String,
                        limit: Int,
                        zShard: Int): Iterator[(Array[Byte], Array[Byte])]

  /**
   * 根据分页请求创建查询条件和查询结果对象
   * @param readParams 读取参数
   * @param startRowKey 起始rowkey位置
   * @param limit 要素个数
   * @param zShard 分片编号
   */
  def _readDataToResult[FILTER, RESULT](instance: READER,
                                        filter: FILTER,
                                        readParams: Map[String, String],
                                        startRowKey: String,
                                        limit: Int,
                                        saveFeature: Boolean,
                                        zShard: Int): Iterator[RESULT]

  /**
    * 关闭实例
    *
    * @param instance _getReadeInstanceFromPool方法获取的实例
    */
  protected def _closeReaderInstance(datasourceId: String, instance: READER): Unit

  /**
    * 缓存写
    *
    * @param instance 写实例
    * @param data 数据
    */
  protected def _writeCacheData(instance: WRITER, data: Any): Unit

  /**
    * 实际执行sink动作
    *
    * @param instance 写实例
    */
  protected def _flushCacheData(instance: WRITER): Unit

  /**
   * 获取分区边界
   */
  protected def _getDefaultPartitionInfo(atlasDataName:AtlasDataName, storageParams: Map[String, String]): Array[(Array[Byte], Array[Byte])]
}

/**
 * Configuration key names for the nosql storage layer. Only the string values are seen by
 * configuration maps such as the params and readParams Map[String, String] arguments above, so
 * changing a value orphans every setting written under the old text, while renaming a val does
 * not. The two read-range keys differ only by the "shard" segment and must stay distinct.
 */
object NoSqlStorageInfo{
  //指定nosql存储实现类，扩展不同的nosql存储
  val STORAGE_CLASS = "nosql.storage.class.name"

  //指定读取时startrow的前缀
  val RANGE_KEY_PREFIX = "nosql.storage.read.range.key.prefix"

  //指定读取时startrow前缀的区域范围
  val RANGE_KEY_PREFIX_SHARD = "nosql.storage.read.range.shard.key.prefix"
}
