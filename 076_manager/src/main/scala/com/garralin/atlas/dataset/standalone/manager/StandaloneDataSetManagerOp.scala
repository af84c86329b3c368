/*
 * Defines the contract for reading a data set's vector metadata in standalone mode, and picks an
 * implementation at run time. The companion apply lists implementations through
 * java.util.ServiceLoader and asks each one, by canProcess, whether it handles the given data set.
 * The first implementation that accepts is returned and answers the geometry-field, CRS and
 * field-list queries.
 */
package com.garralin.atlas.dataset.standalone.manager

import java.util.ServiceLoader

import com.garralin.atlas.common.error.NotFoundException
import com.garralin.atlas.data.common.dataset.AtlasDataSet
import com.garralin.atlas.dataset.common.manager.FieldInfo

import scala.collection.JavaConverters._

/**
 * @Description: standalone模式下获取数据集属性操作类
 */
trait StandaloneDataSetManagerOp {

  /**
   * @description: 获取数据集默认矢量字段
   * @param atlasDataSet:
   * @return: java.lang.String
   */
  def getDefaultVectorGeomField(atlasDataSet: AtlasDataSet[_, _, _]) : String

  /**
   * @description: 获取数据集空间参考字符串
   * @param atlasDataSet:
   * @return: java.lang.String
   */
  def getVectorCrsString(atlasDataSet: AtlasDataSet[_, _, _]) : String

  /**
   * @description: 获取数据集字段信息
   * @param atlasDataSet:
   * @return: Array[FieldInfo]
   */
  def getDataFields(atlasDataSet: AtlasDataSet[_, _, _]): Array[FieldInfo]

  /**
   * @description: 当前类可否处理该数据集
   * @param atlasDataSet:
   * @return: boolean
   */
  def canProcess[Q,R,T](atlasDataSet: AtlasDataSet[Q,R,T]) : Boolean
}

object StandaloneDataSetManagerOp {
  /**
   * A new ServiceLoader is built on every call, so implementations are found again for each data
   * set. It stops at the first one whose canProcess returns true, in ServiceLoader discovery
   * order.
   */
  def apply[Q, R, T](atlasDataSet: AtlasDataSet[Q, R, T]): StandaloneDataSetManagerOp = {
    val factories = ServiceLoader.load(classOf[StandaloneDataSetManagerOp])
    val factoryOpt = factories.iterator().asScala.find(x => x.canProcess(atlasDataSet))

    // An empty search means no registered implementation accepted the data set. The exception
    // message then names the data set's simple class name.
    factoryOpt.getOrElse(throw NotFoundException(s"无法获取当前数据集${atlasDataSet.getClass.getSimpleName}对应的操作类!"))
  }
}
