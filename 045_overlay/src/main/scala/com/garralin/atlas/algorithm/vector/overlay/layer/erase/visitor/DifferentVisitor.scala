/*
 * Erases from one feature's geometry every candidate that an index query hands in, then emits what
 * remains. Callers set the output visitor once, call setSimpleFeature per feature, let the index
 * call visitor for each candidate, and then call flush. flush emits the result and resets the
 * state for the next feature. Candidates that are not SimpleFeature go through
 * transToSimpleFeature first. saveSide picks whether the raw feature fills the left or the right
 * slot of the output call.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.erase.visitor

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.common.error.{NotImplementedException, NotSupportException}
import com.garralin.atlas.index.common.IndexVisitor
import org.locationtech.jts.geom.{Geometry, GeometryUtils, PrecisionModel}
import org.locationtech.jts.precision.GeometryPrecisionReducer
import org.opengis.feature.simple.SimpleFeature

class DifferentVisitor[T](pm: PrecisionModel, transToSimpleFeature: TransToSimpleFeature[T],saveSide:Int) extends IndexVisitor[T] {
  var featureVisitor: OverlayFeatureVisitor = _

  //接收原始数据
  var rawFeature: SimpleFeature = _

  //擦除后获得的图形
  var resultGeometry: Geometry = _
  /**
   * Becomes true as soon as one candidate has been subtracted, even if it did not overlap. This
   * flag, not any real overlap, picks the branch in flush.
   */
  var isIntersect = false

  //标志，当存在包含关系时，差异后几何结果为empty，停止后续的运算
  var isContinueDiff = true

  /**
   * A SimpleFeature is used directly. Any other type needs a converter, so a visitor built without
   * one throws here.
   */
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

  /**
   * Must come before the index query: the subtraction starts from the feature's full default
   * geometry.
   */
  def setSimpleFeature(sf: SimpleFeature): Unit = {
    this.rawFeature = sf
    this.resultGeometry = sf.getDefaultGeometry.asInstanceOf[Geometry]
  }

  /**
   * After subtraction, an empty remainder is dropped, because the feature was fully erased. With
   * no candidates, the raw geometry is only snapped to pm and then always emitted.
   */
  def flush(): Unit = {
    if (isIntersect) {
      //进行了相交
      if (GeometryUtils.nonEmpty(this.resultGeometry)) {
        if(saveSide == OverlayFeatureVisitor.LEFT_SIDE)
          this.featureVisitor.visitor(this.resultGeometry, this.rawFeature, null)
        else
          this.featureVisitor.visitor(this.resultGeometry, null, this.rawFeature)
      }
    } else {
      try { //按精度模型进行精度矫正
        this.resultGeometry = GeometryPrecisionReducer.reduce(this.resultGeometry, pm)
      } catch {
        // The reduction failure is rethrown with the geometry's WKT so the offending shape can be
        // identified.
        case e: Throwable => throw NotSupportException(s"不支持对图斑：${this.resultGeometry.toText} 进行精度矫正")
      }

      if(saveSide == OverlayFeatureVisitor.LEFT_SIDE)
        this.featureVisitor.visitor(this.resultGeometry, this.rawFeature, null)
      else
        this.featureVisitor.visitor(this.resultGeometry, null, this.rawFeature)

    }
    // Clears the per-feature state so the same instance can serve the next feature.
    reset()
  }

  def reset(): Unit = {
    this.rawFeature = null
    this.resultGeometry = null
    this.isIntersect = false
    this.isContinueDiff = true
  }

  def visitorSimpleFeature(sf: SimpleFeature): Unit = {
    // Once the remainder is empty, later candidates are skipped. isIntersect stays true, so flush
    // emits nothing.
    if (isContinueDiff) {
      this.resultGeometry = AtlasOverlayOp.difference(this.resultGeometry, sf.getDefaultGeometry.asInstanceOf[Geometry], this.pm)
      this.isIntersect = true
      if (GeometryUtils.isEmpty(this.resultGeometry)) {
        isContinueDiff = false
      }
    }
  }

  def setFeatureVisitor(featureVisitor: OverlayFeatureVisitor): Unit = {
    this.featureVisitor = featureVisitor
  }
}

object DifferentVisitor extends Serializable {
  def apply[T](pm: PrecisionModel, transToSimpleFeature: TransToSimpleFeature[T],saveSide:Int): DifferentVisitor[T]
  = new DifferentVisitor(pm, transToSimpleFeature,saveSide)

  /**
   * No converter is given, so this instance accepts only SimpleFeature candidates.
   */
  def apply[T](pm: PrecisionModel,saveSide:Int): DifferentVisitor[T]
  = new DifferentVisitor(pm,null,saveSide)

}
