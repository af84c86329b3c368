package com.garralin.atlas.dataset.table.common

import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
 * 属性表数据集基类
 */
trait AtlasTableDataSet[Q, R, T] extends AtlasDataSet[Q, R, T] with LazyLogging {
  //表必须有index
  protected var atlasIndex: AtlasIndex[Q, R]

  /**
   * 设置索引方法
   *
   * @param atlasIndex 构建的索引
   */
  override def setAtlasIndex(atlasIndex: AtlasIndex[Q, R]): Unit = {
    // Replaces the current index outright, with no null check; later getAtlasIndex calls see this
    // object.
    this.atlasIndex = atlasIndex
  }

  /**
   * 获取索引对象的方法
   *
   * @return 索引对象
   */
  override def getAtlasIndex: AtlasIndex[Q, R] = {
    // Returns the index as held, without building one. Before any setAtlasIndex call, this is
    // whatever value the implementing class gave the abstract atlasIndex field.
    atlasIndex
  }

  /**
   * 设置数据集 AtlasSchema
   */
  override def setAtlasSchema(atlasSchema: AtlasSchema): Unit = {
    throw NotImplementedException("未实现设置数据描述信息方法!")
  }

  /**
   * 数据集按照 params 分区
   *
   * @param params              分区参数
   * @param defaultPartitionNum 最少分区
   * @return 分区后 数据源参数
   */
  override def partition(params: Map[String, String], defaultPartitionNum: Int): Seq[Map[String, String]] = {
    throw NotImplementedException("未实现数据分区方法!")
  }

  /**
   * 清除临时保存的数据
   */
  override def clearTempData(): Unit = {
    throw NotImplementedException("未实现清除临时数据方法!")
  }

  /**
   * 获取临时保存的数据
   */
  override def getTempData: Any = {
    throw NotImplementedException("未实现获取临时数据方法!")
  }

  /**
   * 重新分区数据
   *
   * @param partitionNum 分区数量
   * @return 每个分区数据源对应参数
   */
  override def repartitionTo(partitionNum: Int): Seq[Map[String, String]] = {
    throw NotImplementedException("未实现重分区方法!")
  }
}
