package com.garralin.atlas.data.common.data

import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
  * 数据读模型代理对象类
  */
trait AtlasDataModelRDao extends AtlasDataModelDao {

  /**
   * Abstract var: implementations must provide both getter and setter, so the schema can be
   * replaced after construction.
   */
  var aSchema: AtlasSchema

  /**
    * 数据查询方法
    *
    * @param atlasIndex  查询索引
    * @param queryParams 查询参数
    */
  def query[Q, R, T](atlasIndex: AtlasIndex[Q, R],
                     queryParams: Map[String, String]): Iterator[T]

  /**
    * 查询任务分区
    *
    * @param atlasIndex 查询索引
    * @param params     查询参数
    */
  def partition[Q, R](atlasIndex: AtlasIndex[Q, R],
                      params: Map[String, String]): Array[Map[String, String]]

  /**
    * 读取完成之后操作
    */
  def afterRead(): Unit
}
