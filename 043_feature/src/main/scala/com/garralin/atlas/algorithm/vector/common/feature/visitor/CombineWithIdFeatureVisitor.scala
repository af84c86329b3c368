/*
 * Collects overlay output features whose attributes start as type defaults, with id fields set to
 * -1, and then take values copied from whichever source features are present. visitor runs once
 * per result piece: it fills in the defaults, writes the mapped left values and then the right
 * ones, sets the geometry and appends the feature to an in-memory buffer. getIterator exposes that
 * buffer afterwards. Each output feature gets a fresh UUID as its id.
 */
package com.garralin.atlas.algorithm.vector.common.feature.visitor

import com.garralin.atlas.algorithm.vector.common.feature.{OverlayFeatureValueUtils, OverlayFeatureVisitor}
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.mutable.{ArrayBuffer, Buffer}

/**
 * 叠加分析结果采样目标要素属性
 * 根据左右要素的唯一id决定新要素属性
 *
 * @param sft           结果要素类型
 * @param lFieldIndexMap 左要素属性值到结果要素属性转换关系
 * @param rFieldIndexMap 右要素属性值到结果要素属性转换关系
 * @param oidIndexes     唯一id字段在结果要素中的索引
 */
class CombineWithIdFeatureVisitor(sft: SimpleFeatureType, lFieldIndexMap: Array[Int], rFieldIndexMap: Array[Int], oidIndexes: Array[Int]) extends OverlayFeatureVisitor {

  val sfBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(sft)
  /**
   * Computed once at construction, and visitor copies the values into a new array on each call.
   */
  val defaultValues = getDefaultValues
  val result: Buffer[SimpleFeature] = new ArrayBuffer[SimpleFeature]()
  val geoIndex: Int = sft.indexOf(sft.getGeomField)

  override def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit = {
    // 1、根据左右图层，以及对应的字段，使用默认的缺省值填充
    val values = new Array[Any](sft.getAttributeCount)

    for (i <- defaultValues.indices) {
      values(i) = defaultValues(i)
    }

    if (leftFeature != null) {
      // The map is indexed by source attribute position and holds the target position, and a
      // negative entry drops the attribute; Array(2, -1) puts left attribute 0 into slot 2 and
      // drops attribute 1.
      for (i <- lFieldIndexMap.indices) {
        val targetIndex = lFieldIndexMap(i)
        if (targetIndex >= 0)
          values(targetIndex) = leftFeature.getAttribute(i)
      }
    }
    // Right values are written after left ones, so a slot mapped from both sides keeps the right
    // value; a null side leaves its slots at the defaults, so its id field stays at -1.
    if (rightFeature != null) {
      for (i <- rFieldIndexMap.indices) {
        val targetIndex = rFieldIndexMap(i)
        if (targetIndex >= 0)
          values(targetIndex) = rightFeature.getAttribute(i)
      }
    }

    // The geometry is written last, so it replaces the null default and any value mapped into that
    // slot.
    values(geoIndex) = resultGeometry

    result.append(SimpleFeatureBuilderUtils.createSimpleFeature(sfBuilder, values, UUIDUtils.getUUID))
  }

  def getIterator: Iterator[SimpleFeature] = {
    result.iterator
  }

  def getDefaultValues: Array[Any] = {
    OverlayFeatureValueUtils.getValue(sft, oidIndexes)
  }
}
