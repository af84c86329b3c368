package com.garralin.atlas.index.vector.common.partition.partitioner.factory

import com.garralin.atlas.index.vector.common.partition.ExpectPartitionInfo
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import org.locationtech.jts.geom.Envelope
import org.opengis.referencing.crs.CoordinateReferenceSystem

import scala.reflect.ClassTag


/**
 * 要素空间分区器工厂
 */
trait SpatialVectorPartitionerFactory {

  /**
   * 构建空间分区器
   * @param params 参数值
   * @param crs 坐标系
   * @param boundary 范围
   * @param count 要素数目
   * @param sample 要素样本
   * @param expectPartitionInfo 期望分区信息
   * @tparam Q
   * @tparam R
   * @tparam T
   * @return 空间分区器
   */
  def createPartitioner[Q, R, T:ClassTag](params:Map[String, String],
                                          crs: CoordinateReferenceSystem,
                                          boundary:Envelope,
                                          count: Long,
                                          sample:Seq[T],
                                          expectPartitionInfo: ExpectPartitionInfo):SpatialVectorPartitioner

  /**
   * 是否需要采样
   * @return 是否需要采样
   */
  def needSample(): Boolean

  /**
   * 是否需要范围
   * @return 是否需要范围
   */
  def needBoundary(): Boolean

  /**
   * 是否需要数目
   * @return 是否需要数目
   */
  def needCount(): Boolean

  /**
   * 是否能够处理分区构建
   * @return 是否能够处理分区构建
   */
  def canProcess(params: Map[String, String]): Boolean

}

/**
 * Configuration keys read from a params map. Renaming a string changes the key callers must
 * supply. The buffer key's name gives meters, but SpatialGridTreeVectorPartitioner adds bufferSize
 * directly to envelope coordinates, so any unit conversion has to happen before the value reaches
 * it.
 */
object SpatialVectorPartitionerFactory{
  //分区模式
  val PARTITION_MODE = "atlas.process.vector.partition.mode"
  //分区数目
  val PARTITION_NUMBER = "atlas.process.vector.partition.number"
  //分区缓冲区距离
  val PARTITION_BUFFER = "atlas.process.vector.partition.buffer.meters"
}
