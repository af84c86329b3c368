/*
 * Base class for binary processes. It stores the left and right datasets passed at construction
 * and returns them unchanged from the two getters. The rest of the process contract is left to
 * subclasses.
 */
package com.garralin.atlas.process.common.binary

import com.garralin.atlas.data.common.dataset.AtlasDataSet

/**
 * 二元函数处理
 */
abstract class AbstractAtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2](leftDataSet: AtlasDataSet[Q1, R1, T1],
                                                                  leftDataLabel: Option[Map[String, String]],
                                                                  rightDataSet: AtlasDataSet[Q2, R2, T2],
                                                                  rightDataLabel: Option[Map[String, String]])
  extends AtlasBinaryProcess[Q1, R1, T1, Q2, R2, T2] {

  override def getLeftDataSet(): AtlasDataSet[Q1, R1, T1] = leftDataSet

  override def getRightDataSet(): AtlasDataSet[Q2, R2, T2] = rightDataSet
}
