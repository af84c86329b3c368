package com.garralin.atlas.index.vector.common.partition.partitioner

import com.garralin.atlas.data.vector.common.feature.sf.Transform
import org.locationtech.jts.geom.PrecisionModel

import scala.reflect.ClassTag

/**
 * 要素空间分区器
 */
trait SpatialVectorPartitioner extends Serializable {

  /**
   * 获取分区
   * @param spatialObject 地理对象
   * @tparam T
   * @return (code,数据)
   */
  def partition[T: ClassTag](spatialObject: T): Iterator[(Int, T)]

  /**
   * 按需切分，获取分区
   * @param spatialObject 地理对象
   * @param transform 转换，用于新属性构建(输入属性为要素本身属性，以及要素id)
   * @param geoIndex 几何属性序号，当切分时，要替换新的几何属性
   * @param splitFieldIndex 其中一个属性位置，用于存放要素id(用于切分后属性构建)
   * @tparam T
   * @return (code,数据)
   */
  def partitionSplit[T: ClassTag](spatialObject: T, transform: Transform,
                                  geoIndex: Int, precisionModel: PrecisionModel,
                                  splitFieldIndex: Int): Iterator[(Int, T)]

  /**
   * 获取对象位置的所有分区序号，可能返回多个，用于裁剪
   * @param spatialObject 地理对象
   * @tparam Q
   * @return 分区Code数组
   */
  def findPartitionIndex[Q: ClassTag](spatialObject: Q): Array[Int]

  /**
   * 获取分区数目
   * @return 分区数目
   */
  def getNumPartitions: Int

  /**
   * 是否相同
   */
  def isEqualsTo(spatialVectorPartitioner: SpatialVectorPartitioner):Boolean

  /**
   * 复制对象
   * @return
   */
  def copy(): SpatialVectorPartitioner
}
