/*
 * Defines the write-side DAO contract. The target name and schemas are held in mutable fields, and
 * data is written in create or append mode, each returning AtlasResultMetadata. afterWrite
 * receives the dataset together with that metadata. The companion holds the parameter keys for
 * naming and commit batching.
 */
package com.garralin.atlas.data.common.data

import com.garralin.atlas.data.common.dataset.{AtlasDataSet, AtlasResultMetadata}
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
  * 数据写模型代理对象类
  */
trait AtlasDataModelWDao extends AtlasDataModelDao {

  var storageDataName: AtlasDataName

  var storageSchema: AtlasSchema

  var createSchema: AtlasSchema

  /**
    * 追加模式存储数据
    */
  def writeAppend[T](data: Iterator[T],
                     params: Map[String, String]): AtlasResultMetadata

  /**
    * 更新索引方法
    */
  def updateIndex[Q, R](atlasIndex: AtlasIndex[Q, R]): Unit

  /**
    * 新建存储数据
    */
  def writeCreate[T](data: Iterator[T],
                     params: Map[String, String]): AtlasResultMetadata

  /**
    * 获取写入的分区信息
    */
  def partition[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                         partitionParam: Map[String, String]): Seq[Map[String, String]]

  /**
    * 存储完成之后操作
    */
  def afterWrite[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                          atlasResultMetadata: AtlasResultMetadata): Unit

}

object AtlasDataModelWDao {

  //生成名称规则属性命令
  val STORAGE_NAME_RULE = "atlas.data.write.name.rule"

  /**
   * A literal placeholder character, not a parameter key like the constants around it.
   */
  val STORAGE_NAME_RULE_PLACEHOLDERS = "$"

  val STORAGE_NAME_DELIMITER = "atlas.data.write.attribute.delimiter"

  val STORAGE_ATTRIBUTE_JOIN = "atlas.data.write.attribute.join"

  val STORAGE_NAME_PREFIX = "atlas.data.write.name.prefix"

  val STORAGE_NAME_SUFFIX = "atlas.data.write.name.suffix"

  val STORAGE_COMMIT_LIMIT = "atlas.data.write.commit.limit"

  /**
   * A plain integer default next to the STORAGE_COMMIT_LIMIT key name. The other constants are
   * parameter-map keys, not values.
   */
  val DEFAULT_COMMIT_LIMIT = 500
}
