/*
 * For each non-empty overlay result geometry, keeps the left feature's attributes and id with that
 * geometry put in place, ignores the right feature, and buffers the results for getIterator.
 */
package com.garralin.atlas.algorithm.vector.common.feature.visitor

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import org.locationtech.jts.geom.{Geometry, GeometryUtils}
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

import scala.collection.mutable.{ArrayBuffer, Buffer}

/**
 * 保留叠加分析一侧图层的结果
 */
class SideSaveFeatureVisitor(sft: SimpleFeatureType) extends OverlayFeatureVisitor {

  val sfBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(sft)
  val geoIndex: Int = sft.indexOf(sft.getGeomField)
  val buffer: Buffer[SimpleFeature] = new ArrayBuffer[SimpleFeature]()

  override def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit = {
    // Results for which GeometryUtils.nonEmpty is false produce no output.
    if (GeometryUtils.nonEmpty(resultGeometry)) {
      // The left attributes are passed by position with the geometry slot replaced, so sft must
      // have the left feature's attribute order.
      val values = leftFeature.getAttributes
      values.set(geoIndex, resultGeometry)
      val sf = SimpleFeatureBuilderUtils.createSimpleFeature(sfBuilder, values, leftFeature.getID)

      buffer.append(sf)
    }
  }

  def getIterator: Iterator[SimpleFeature] = buffer.iterator
}
