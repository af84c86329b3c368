package com.garralin.atlas.process.common.list

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcess

/**
 * 多元函数处理
 *
 * @tparam Q 参数类型
 * @tparam R 结果类型
 * @tparam T tile类型
 */
trait AtlasListProcess[Q, R, T] extends AtlasProcess {

  /**
   * 获取数据集
   */
  def getDataSets(): Array[AtlasDataSet[Q, R, T]]
}
