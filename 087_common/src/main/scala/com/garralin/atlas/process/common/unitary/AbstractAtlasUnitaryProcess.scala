package com.garralin.atlas.process.common.unitary

import com.garralin.atlas.data.common.dataset.AtlasDataSet

/**
 * 抽象一元函数实现
 * @tparam Q     输入数据集查询类
 * @tparam R     输出数据结果集类，该结果集为dataSet原生的RDD类型
 * @tparam T     输出数据集迭代计算前映射的类
 */
abstract class AbstractAtlasUnitaryProcess[Q, R, T](dataSet: AtlasDataSet[Q, R, T],
                                                    dataLabel: Option[Map[String, String]])
  extends AtlasUnitaryProcess[Q, R, T] {

  /**
   * Returns the very dataSet given to the constructor, without wrapping or copying it.
   */
  override def getDataSet: AtlasDataSet[Q, R, T] = dataSet
}
