/*
 * Declares the vector dataset trait, which joins vector statistics with the generic dataset type,
 * and a companion object of string keys for a Map[String, String] of dataset options covering
 * partitioning and auto-persistence. The companion also holds the allowed values of the
 * partition-mode option. Its implicit class lets such a map be read with typed getters that look
 * up one of these keys and convert the text where needed.
 */
package com.garralin.atlas.dataset.vector.common

import com.garralin.atlas.dataset.vector.statistic.AtlasVectorStatistic
import com.garralin.atlas.data.common.dataset.AtlasDataSet

/**
 * 矢量基础数据集
 */
trait AtlasVectorDataSet[Q, R, T] extends AtlasVectorStatistic with AtlasDataSet[Q, R, T] {

}

/**
 * The DATASET_* constants are option names; the PARTITION_MODE_* constants are values meant for
 * the DATASET_PARTITION_MODE option. The auto-persist key is "atlas.dataset.auto.persist", without
 * the partition segment its constant name suggests.
 */
object AtlasVectorDataSet extends Serializable {
  /**
   * 数据集分区模式
   */
  val DATASET_PARTITION_MODE = "atlas.dataset.partition.mode"

  /**
   * 数据集分区要素ID
   */
  val DATASET_PARTITION_ID = "atlas.dataset.partition.id"

  /**
   * 数据集分区关键字
   */
  val DATASET_PARTITION_KEY = "atlas.dataset.partition.key"

  /**
   * 数据集分区关键字列索引
   */
  val DATASET_PARTITION_KEY_INDEX = "atlas.dataset.partition.key.index"

  /**
   * 数据集分区字段（值）
   */
  val DATASET_PARTITION_FIELD_PARAM = "atlas.dataset.partition.field.param"

  /**
   * 数据集非格式化分区字段（值）
   */
  val DATASET_PARTITION_FIELD_UNIDENTIFIED = "atlas.dataset.partition.field.unidentified"

  /**
   * 数据集分区属性起始字段
   */
  val DATASET_PARTITION_FIELD_START_INDEX = "atlas.dataset.partition.field.start.index"

  /**
   * 数据集分区属性终止字段
   */
  val DATASET_PARTITION_FIELD_END_INDEX = "atlas.dataset.partition.field.end.index"

  /**
   * 数据集分区数量
   */
  val DATASET_PARTITION_NUMBER_PARAM = "atlas.dataset.partition.number.param"

  /**
   * 数据集是否自动持久化标识
   */
  val DATASET_PARTITION_AUTO_PERSIST = "atlas.dataset.auto.persist"

  /**
   * 分区模式: attribute
   */
  val PARTITION_MODE_ATTRIBUTE = "attribute"

  /**
   * 分区模式: attribute-unidentified
   */
  val PARTITION_MODE_ATTRIBUTE_UNIDENTIFIED = "unidentified"

  /**
   * 分区模式: number
   */
  val PARTITION_MODE_NUMBER = "number"

  /**
   * 分区模式: attribute_number
   */
  val PARTITION_MODE_ATTRIBUTE_NUMBER = "attribute_number"

  /**
   * Each getter returns None when its key is absent. isPersist uses String.toBoolean, so "TRUE"
   * gives Some(true) but any text other than true or false throws IllegalArgumentException.
   * getPartitionNumberParam uses toInt, so a value of "8" gives Some(8) and "abc" throws
   * NumberFormatException.
   */
  implicit class RichAtlasVectorDataSetParams(params: Map[String, String]) {
    /**
     * 获取数据集是否自动持久化标识
     *
     * @return
     */
    def isPersist: Option[Boolean] = { params.get(DATASET_PARTITION_AUTO_PERSIST).map(x => x.toBoolean) }

    /**
     * 获取分区模式参数
     * @return
     */
    def getPartitionMode = { params.get(DATASET_PARTITION_MODE) }

    /**
     * 获取分区字段信息
     *
     * @return
     */
    def getPartitionFieldParam = { params.get(DATASET_PARTITION_FIELD_PARAM) }

    /**
     * 获取分区数量
     * @return
     */
    def getPartitionNumberParam: Option[Int] = { params.get(DATASET_PARTITION_NUMBER_PARAM).map(_.toInt) }

    /**
     * 获取分区ID
     * @return
     */
    def getPartitionId = { params.get(DATASET_PARTITION_ID) }
  }
}
