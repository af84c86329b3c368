/*
 * Splits one feature against index candidates. Each non-empty overlap is emitted at once, paired
 * with the candidate that produced it. flush then emits the part of the feature no candidate
 * covered. Call order and the saveSide slot choice match the erase visitor. Here, though,
 * isIntersect is set only when an overlap is really non-empty.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.identity.visitor

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.common.error.{NotImplementedException, NotSupportException}
import com.garralin.atlas.index.common.IndexVisitor
import org.locationtech.jts.geom.{Geometry, GeometryUtils, PrecisionModel}
import org.locationtech.jts.precision.GeometryPrecisionReducer
import org.opengis.feature.simple.SimpleFeature

class IdentityVisitor[T](pm: PrecisionModel, transToSimpleFeature: TransToSimpleFeature[T], saveSide: Int) extends IndexVisitor[T] {

  var featureVisitor: OverlayFeatureVisitor = _

  var rawFeature: SimpleFeature = _
  var diffGeometry: Geometry = _
  var isIntersect: Boolean = false
  var isContinueDiff = true

  override def visitor(obj: T): Unit = {
    obj match {
      case feature: SimpleFeature => visitorSimpleFeature(feature)
      case _ => {
        if (transToSimpleFeature == null)
          throw NotImplementedException("未设置转化为simpleFeature类型的方法!") //强制转化
        visitorSimpleFeature(transToSimpleFeature.transFrom(obj))
      }
    }
  }

  def setSimpleFeature(sf: SimpleFeature): Unit = {
    this.rawFeature = sf
    this.diffGeometry = sf.getDefaultGeometry.asInstanceOf[Geometry]
  }

  /**
   * If an overlap was found, only a non-empty remainder is emitted. If none was found, the whole
   * geometry is reduced to pm and emitted, still unpaired.
   */
  def flush(): Unit = {
    if (isIntersect) {
      //进行了相交
      if (GeometryUtils.nonEmpty(this.diffGeometry)) {
        if (saveSide == OverlayFeatureVisitor.LEFT_SIDE)
          this.featureVisitor.visitor(this.diffGeometry, this.rawFeature, null)
        else
          this.featureVisitor.visitor(this.diffGeometry, null, this.rawFeature)
      }
    } else {

      try { //按精度模型进行精度矫正
        this.diffGeometry = GeometryPrecisionReducer.reduce(this.diffGeometry, pm)
      } catch {
        case e: Throwable => throw NotSupportException(s"不支持对图斑：${this.diffGeometry.toText} 进行精度矫正")
      }

      if (saveSide == OverlayFeatureVisitor.LEFT_SIDE)
        this.featureVisitor.visitor(this.diffGeometry, this.rawFeature, null)
      else
        this.featureVisitor.visitor(this.diffGeometry, null, this.rawFeature)
    }
    // Resets the state so the next setSimpleFeature starts clean.
    reset()
  }

  def reset(): Unit = {
    this.rawFeature = null
    this.diffGeometry = null
    this.isIntersect = false
    this.isContinueDiff = true
  }

  def visitorSimpleFeature(sf: SimpleFeature): Unit = {
    // The overlap is taken against the raw feature's original geometry, not the shrinking
    // remainder. Each candidate therefore gets its full overlap, even after the remainder is
    // empty. Example: raw box x 0..10 and candidate x 5..15 give an overlap of x 5..10.
    val intersectionGeom = AtlasOverlayOp.intersection(this.rawFeature.getDefaultGeometry.asInstanceOf[Geometry], sf.getDefaultGeometry.asInstanceOf[Geometry], pm)

    if (GeometryUtils.nonEmpty(intersectionGeom)) {
      this.isIntersect = true

      // With LEFT_SIDE, the raw feature goes in the left slot and the candidate in the right.
      // Otherwise the two are swapped.
      if (saveSide == OverlayFeatureVisitor.LEFT_SIDE)
        this.featureVisitor.visitor(intersectionGeom, this.rawFeature, sf)
      else
        this.featureVisitor.visitor(intersectionGeom, sf, this.rawFeature)

      if (isContinueDiff) {
        // Only the overlap is subtracted. In the example, the remainder shrinks from x 0..10 to x
        // 0..5.
        this.diffGeometry = AtlasOverlayOp.difference(this.diffGeometry, intersectionGeom, pm)
        // An empty remainder stops further subtraction, but overlaps are still emitted for later
        // candidates.
        if (GeometryUtils.isEmpty(this.diffGeometry)) {
          isContinueDiff = false
        }
      }
    }
  }

  def setFeatureVisitor(featureVisitor: OverlayFeatureVisitor): Unit = {
    this.featureVisitor = featureVisitor
  }

}

object IdentityVisitor extends Serializable {
  /**
   * The converter may be null if the index only yields SimpleFeature values.
   */
  def apply[T](pm: PrecisionModel, transToSimpleFeature: TransToSimpleFeature[T], saveSide: Int): IdentityVisitor[T] = new IdentityVisitor(pm, transToSimpleFeature, saveSide)
}
