/*
 * Standalone manager for vector datasets. It accepts a dataset only when it is a
 * VectorStandaloneDataSet. The other queries cast the dataset to AtlasVectorDataSet and pass it to
 * VectorDataManager. Call canProcess first, because the cast throws ClassCastException for
 * non-vector datasets.
 */
package com.garralin.atlas.dataset.vector.standalone.manager

import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.FieldInfo
import com.garralin.atlas.dataset.standalone.manager.StandaloneDataSetManagerOp
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.dataset.vector.manager.VectorDataManager
import com.garralin.atlas.dataset.vector.standalone.VectorStandaloneDataSet

/**
 * 单机版矢量数据集操作类
 */
class VectorStandaloneDataSetManagerOp extends StandaloneDataSetManagerOp {
  /**
   * 获取默认的矢量字段
   *
   * @param atlasDataSet
   * @return
   */
  override def getDefaultVectorGeomField(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    // The cast checks only the class, since the type arguments are erased. The geometry field name
    // is whatever VectorDataManager chooses.
    VectorDataManager.getDefaultVectorGeomField(atlasDataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]])
  }

  /**
   * 获取矢量数据坐标系字符串
   *
   * @param atlasDataSet
   * @return
   */
  override def getVectorCrsString(atlasDataSet: AtlasDataSet[_, _, _]): String = {
    VectorDataManager.getVectorCrsString(atlasDataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]])
  }

  /**
   * 获取数据集的字段集合
   *
   * @param atlasDataSet
   * @return
   */
  override def getDataFields(atlasDataSet: AtlasDataSet[_, _, _]): Array[FieldInfo] = {
    VectorDataManager.getDataFields(atlasDataSet.asInstanceOf[AtlasVectorDataSet[_, _, _]])
  }

  /**
   * 是否能够处理
   *
   * @param atlasDataSet
   * @tparam Q
   * @tparam R
   * @tparam T
   * @return
   */
  override def canProcess[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): Boolean = {
    // The specific standalone vector type is tested first. Any other AtlasDataSet falls through to
    // the general case and is rejected.
    atlasDataSet match {
      case _: VectorStandaloneDataSet[_, _, _] => true
      case _: AtlasDataSet[_, _, _] => false
    }
  }
}
