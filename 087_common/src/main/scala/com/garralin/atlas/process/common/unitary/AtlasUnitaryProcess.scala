package com.garralin.atlas.process.common.unitary

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcess

/**
 * 一元函数处理接口
 *
 * @tparam Q     输入数据集查询类
 * @tparam R     输出数据结果集类，该结果集为dataSet原生的RDD类型
 * @tparam T     输出数据集迭代计算前映射的类
 */
trait AtlasUnitaryProcess[Q, R, T] extends AtlasProcess {

  /** 获取接口参数数据集 */
  def getDataSet: AtlasDataSet[Q, R, T]
}
