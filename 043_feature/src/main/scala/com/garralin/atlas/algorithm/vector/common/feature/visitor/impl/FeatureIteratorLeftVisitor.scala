/*
 * Rebuilds each left feature with the result geometry in place of its own and buffers the rebuilt
 * features for iteration. It passes -1 indexes and null field maps to the base class and builds
 * the value array itself in visitor.
 */
package com.garralin.atlas.algorithm.vector.common.feature.visitor.impl

import com.garralin.atlas.algorithm.vector.common.feature.visitor.FeatureCombineVisitor
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.mutable

/**
 * 保留左图层的要素返回迭代器
 *
 * @param sft 结果要素类型
 */
class FeatureIteratorLeftVisitor(sft: SimpleFeatureType) extends FeatureCombineVisitor(-1, -1, sft, null, null) {

  val buffer: mutable.Buffer[SimpleFeature] = mutable.Buffer()

  val attributeCount: Int = sft.getAttributeCount

  override def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit = {
    // Attributes are copied by position, so the left feature must share the result type's layout.
    // For example, with 3 attributes and geometry at 1, slots 0 and 2 come from the left feature.
    val values = new Array[Any](attributeCount)
    for (index <- 0 until attributeCount) {
      if (index != getGeoIndex)
        values(index) = leftFeature.getAttribute(index)
    }
    // The geometry slot gets the result geometry, and the new feature keeps the left feature's ID.
    values(getGeoIndex) = resultGeometry
    add(SimpleFeatureBuilderUtils.createSimpleFeature(getSftBuilder, values, leftFeature.getID))
  }

  override protected def add(feature: SimpleFeature): Unit = {
    buffer.append(feature)
  }

  def getIterator: Iterator[SimpleFeature] = {
    buffer.iterator
  }

  /**
   * Does no check, since this class gives no geometry indexes.
   */
  override protected def checkParams(): Unit = {

  }
}
