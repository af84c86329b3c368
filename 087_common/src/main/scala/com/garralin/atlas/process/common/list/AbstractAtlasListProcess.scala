package com.garralin.atlas.process.common.list

import com.garralin.atlas.data.common.dataset.AtlasDataSet

/**
 * 多元函数抽象类
 *
 * @tparam Q 参数类型
 * @tparam R 结果类型
 * @tparam T tile类型
 */
abstract class AbstractAtlasListProcess[Q, R, T](dataSets: Array[AtlasDataSet[Q, R, T]],
                                                 dataLabels: Array[Option[Map[String, String]]])
  extends AtlasListProcess[Q, R, T] {

  /**
   * 获取数据集
   *
   * @return
   */
  override def getDataSets(): Array[AtlasDataSet[Q, R, T]] = dataSets
}
