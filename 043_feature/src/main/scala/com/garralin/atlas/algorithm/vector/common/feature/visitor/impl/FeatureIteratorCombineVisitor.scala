/*
 * Collects the combined features that the base visitor passes to add into an in-memory buffer and
 * hands them back as an iterator. getIterator reads whatever the buffer holds when it is called,
 * so it belongs after all visits are done.
 */
package com.garralin.atlas.algorithm.vector.common.feature.visitor.impl

import com.garralin.atlas.algorithm.vector.common.feature.visitor.FeatureCombineVisitor
import com.garralin.atlas.common.error.NotFoundException
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.mutable

/**
 * 将结果图层集成SimpleFeature，返回迭代器
 *
 * @param lGeometryIndex     左图层图形列id
 * @param rGeometryIndex     右图层图形列id
 * @param sft                结果要素类型
 * @param lFieldIndexMap     左图层要素新结构,旧结构对应关系（新的索引，原索引）
 * @param rFieldIndexMap     右图层要素新结构,旧结构对应关系（新的索引，原索引）
 */
class FeatureIteratorCombineVisitor(lGeometryIndex: Int,
                                    rGeometryIndex: Int,
                                    sft: SimpleFeatureType,
                                    lFieldIndexMap: Array[Int],
                                    rFieldIndexMap: Array[Int]) extends FeatureCombineVisitor(
  lGeometryIndex, rGeometryIndex, sft, lFieldIndexMap, rFieldIndexMap) {

  /**
   * Grows by one entry per add call, in call order, and is never cleared, so features from every
   * visit accumulate here.
   */
  val buffer: mutable.Buffer[SimpleFeature] = mutable.Buffer()

  override protected def add(feature: SimpleFeature): Unit = {
    buffer.append(feature)
  }

  def getIterator: Iterator[SimpleFeature] = {
    buffer.iterator
  }

  //图形索引必须设置一个
  override protected def checkParams(): Unit = {
    // -1 marks an absent geometry index, and at least one side must carry geometry, so only the
    // case where both are -1 fails.
    if (lGeometryIndex == -1 && rGeometryIndex == -1)
      throw NotFoundException("未找到左右图层结构的图形索引信息!")
  }
}
