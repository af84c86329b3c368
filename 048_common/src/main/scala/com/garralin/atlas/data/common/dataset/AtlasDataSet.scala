/*
 * Holds a dataset of type T together with its name, schema and an index typed by Q and R.
 * Partitioning yields one string map per partition, and those maps can be partitioned again.
 */
package com.garralin.atlas.data.common.dataset

import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.index.common.AtlasIndex

/**
 * 数据集数据:分区后，AtlasDataModel包含分区参数，可继续分区求解
 * @tparam T Row,RDD等具体操作对象
 */
trait AtlasDataSet[Q, R, T] extends Serializable {

  def getDataName(): AtlasDataName

  def setDataName(dn: AtlasDataName): Unit

  def setAtlasIndex(atlasIndex: AtlasIndex[Q,R]): Unit

  def getAtlasIndex(): AtlasIndex[Q,R]

  def getAtlasSchema(): AtlasSchema

  def setAtlasSchema(atlasSchema: AtlasSchema): Unit

  /**
   * Typed Any, so callers must cast it to the concrete T-based form.
   */
  def getAtlasData: Any

  /**
   * 分区
   * @param params
   *        query: 查询，主要用于比例估算分区数时的总量估计
   *        numPartition:
   *           "-1" 分区数--自适应计算(默认)
   *           "0"  分区数--集群最大core数*2
   *           "40" 分区数--自定义：指定大于0的整数
   *           "0.5" 与query配合，按百分比计算分区数
   * @param defaultPartitionNum 默认分区数
   * @return
   */
  def partition(params: Map[String, String], defaultPartitionNum: Int): Seq[Map[String, String]]

  /**
   * 清空临时缓存，主要删除repartition暂存的临时数据(避免删除存量数据)
   */
  def clearTempData(): Unit

  def getTempData: Any

  /**
   * Count that repartitionTo targets, with one returned map per partition.
   */
  def getPartitionNum(): Int

  /**
   * 依据目标分区数进行repartition,并返回实际的分割对象，元素map必须包括partition对应的key
   * @param partitionNum
   * @return
   */
  def repartitionTo(partitionNum: Int): Seq[Map[String, String]]

}
