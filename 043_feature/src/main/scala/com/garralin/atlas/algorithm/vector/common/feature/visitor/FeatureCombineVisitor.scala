/*
 * An abstract base for visitors that merge a left and a right feature into one output feature of
 * sft. Subclasses decide where results go through add and check the constructor arguments through
 * checkParams. visitor copies the mapped attributes of both sides, writes the result geometry and
 * builds a feature with a new UUID. Unmapped slots stay null.
 */
package com.garralin.atlas.algorithm.vector.common.feature.visitor

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.vector.common.feature.sf.SimpleFeatureBuilderUtils
import com.garralin.atlas.data.vector.common.feature.sft.RichSimpleFeatureType
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

/**
 * 要素组合处理基类
 */
abstract class FeatureCombineVisitor(lGeometryIndex: Int,
                            rGeometryIndex: Int,
                            sft: SimpleFeatureType,
                            lFieldIndexMap: Array[Int],
                            rFieldIndexMap: Array[Int]) extends OverlayFeatureVisitor {

  private val geoIndex: Int = sft.indexOf(sft.getGeomField)

  private val sfBuilder = SimpleFeatureBuilderUtils.getSimpleFeatureBuilder(sft)

  // Runs during base construction, after geoIndex and sfBuilder are set but before subclass fields
  // are initialised, so an override cannot rely on its own vals.
  checkParams()

  /**
   * Both features are dereferenced without a null check whenever their map is non-empty.
   */
  override def visitor(resultGeometry: Geometry, leftFeature: SimpleFeature, rightFeature: SimpleFeature): Unit = {
    val values = new Array[Any](sft.getAttributeCount)

    for (i <- lFieldIndexMap.indices) {
      val targetIndex = lFieldIndexMap(i)
      if (targetIndex >= 0)
        values(targetIndex) = leftFeature.getAttribute(i)
    }
    // Right values are written after left ones, so a slot mapped from both sides keeps the right
    // value.
    for (i <- rFieldIndexMap.indices) {
      val targetIndex = rFieldIndexMap(i)
      if (targetIndex >= 0)
        values(targetIndex) = rightFeature.getAttribute(i)
    }

    values(geoIndex) = resultGeometry

    add(SimpleFeatureBuilderUtils.createSimpleFeature(sfBuilder, values, UUIDUtils.getUUID))
  }

  protected def add(feature: SimpleFeature)

  protected def checkParams()

  def getSimpleFeatureType: SimpleFeatureType = sft

  def getGeoIndex: Int = geoIndex

  def getSftBuilder: SimpleFeatureBuilder = sfBuilder
}
