package com.garralin.atlas.process.common.binary

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.process.common.AtlasProcess

/**
 * 二元函数处理
 */
trait AtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2] extends AtlasProcess {

  /**
   * 获取左数据集
   *
   * @return
   */
  def getLeftDataSet(): AtlasDataSet[Q1, R1, T1]

  /**
   * 获取右数据集
   *
   * @return
   */
  def getRightDataSet(): AtlasDataSet[Q2, R2, T2]

}
