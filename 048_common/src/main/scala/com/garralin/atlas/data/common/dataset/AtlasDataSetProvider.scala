package com.garralin.atlas.data.common.dataset

import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

import scala.reflect.ClassTag

/**
 * 数据集提供器
 */
trait AtlasDataSetProvider {

  /**
   * 获取DataStore的元数据格式
   * @return
   */
  def schema: AtlasSchema

  /**
   * 提供数据集
   * @param atlasIndex         输入的atlasIndex
   * @param atlasDataModelRDao 数据读取Dao
   * @param params             readOptions
   * @tparam Q                 AtlasQueryParam
   * @tparam T                 数据集
   * @return
   */
  def provideData[Q, R, T: ClassTag](atlasIndex: AtlasIndex[Q, R],
                                     atlasDataModelRDao: AtlasDataModelRDao,
                                     params: Map[String, String]): AtlasDataSet[Q, R, T]

  /**
   * 存储数据集
   *
   * @param atlasDataSet       输入数据集
   * @param atlasDataModelWDao 数据写入Dao
   * @param params             writeOptions
   * @tparam Q           Q
   * @tparam T           T
   * @return
   */
  def saveData[Q, R, T: ClassTag](atlasDataSet: AtlasDataSet[Q, R, T],
                                  atlasDataModelWDao: AtlasDataModelWDao,
                                  params: Map[String, String]): AtlasResultMetadata

  // 读取数据后的收尾处理
  def afterRead(atlasDataModelRDao: AtlasDataModelRDao): Unit

  // save成功后操作
  def afterSave[Q, R, T: ClassTag](atlasDataModelWDao: AtlasDataModelWDao, atlasDataSet: AtlasDataSet[Q, R, T],
                                   resultMetadata: AtlasResultMetadata): Unit

}

/**
 * Keys for the params maps passed to the provider. Every value is a string, so numbers such as a
 * partition count "40" or rate "0.5" must be parsed by the reader.
 */
object AtlasDataSetProvider {

  /**
   * 是否要并行加载
   */
  val PARALLEL_PARAM = "atlas.dataset.provider.parallel.param"
  /**
   * Set alongside PARALLEL_PARAM in the same params map; the two keys differ only in their last
   * segment.
   */
  val IS_PERSIST_LOAD = "atlas.dataset.provider.persist.load"

  // 参数中指定的分区数
  val PREFER_PARTITION_NUM = "atlas.dataset.provider.prefer.partition.num"

  // 参数中指定的分区率
  val PREFER_PARTITION_RATE = "atlas.dataset.provider.prefer.partition.rate"

}
