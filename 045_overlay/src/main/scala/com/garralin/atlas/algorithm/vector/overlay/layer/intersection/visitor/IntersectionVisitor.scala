/*
 * Receives candidates found by an index query and intersects each with the current feature's
 * geometry under the given PrecisionModel. A tolerance flag can also be passed to the
 * intersection. Non-empty results go to an OverlayFeatureVisitor with the left-layer feature
 * first. The visitor is stateful and reused. setFeatureVisitor and setSimpleFeature must be called
 * before any query reaches visitor, or the null fields are used. setSimpleFeature is then called
 * again for each new source feature.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.intersection.visitor
import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature
import com.garralin.atlas.common.error.NotImplementedException
import com.garralin.atlas.index.common.IndexVisitor
import org.locationtech.jts.geom.{GeometryUtils, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature

class IntersectionVisitor[T](
                              pm:PrecisionModel,
                              inputSide:Int,
                              transToSimpleFeature: TransToSimpleFeature[T],
                              hasToleranceOpt:Option[Boolean]
                            ) extends IndexVisitor[T] {

  /** 相交要素结果访问器 */
  private var featureVisitor: OverlayFeatureVisitor = _
  /** 当前执行分析的feature */
  private var simpleFeature:SimpleFeature = _
  /** 当前执行分析的feature几何 */
  private var originGeometry:org.locationtech.jts.geom.Geometry = _
  /** 当前素材层是左 or 右 */
  private val isLeft = inputSide == IntersectionVisitor.LEFT
  /**
   * 获得query到的结果index
   *
   */
  override def visitor(obj: T): Unit = {
    // Candidates already of type SimpleFeature skip the converter; anything else needs
    // transToSimpleFeature.
    obj match {
      case simpleFeature: SimpleFeature =>
        visitorSimpleFeature(simpleFeature)
      case _ =>
        if(transToSimpleFeature == null){
          throw NotImplementedException("未设置转化为simpleFeature类型的方法!")
        }
        visitorSimpleFeature(transToSimpleFeature.transFrom(obj))
    }
  }

  /**
   * Caches the default geometry once per source feature, so each candidate does not recast it.
   */
  def setSimpleFeature(newFeature:SimpleFeature) = {
    simpleFeature = newFeature
    originGeometry = simpleFeature.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry]
  }

  def setFeatureVisitor(nfeatureVisitor: OverlayFeatureVisitor) = {
    featureVisitor = nfeatureVisitor
  }

  /**
   * originGeometry is the geometry of the feature passed to setSimpleFeature; the candidate comes
   * from the queried index.
   */
  private def visitorSimpleFeature(candidateFeature:SimpleFeature): Unit ={
    val candidateGeometry = candidateFeature.getDefaultGeometry.asInstanceOf[org.locationtech.jts.geom.Geometry]
    //候选图层执行相交分析
    val intersectionGeo =
    // The tolerance overload is used only when the Option is defined, and it receives the
    // contained true or false; None uses the plain intersection.
    if(hasToleranceOpt.isDefined){
      AtlasOverlayOp.intersection(originGeometry, candidateGeometry, pm, hasToleranceOpt.get)
    }
    else{
      AtlasOverlayOp.intersection(originGeometry, candidateGeometry, pm)
    }
    // Candidates whose envelopes touch but whose geometries give an empty intersection are
    // dropped, so the feature visitor sees only real overlaps.
    if(GeometryUtils.nonEmpty(intersectionGeo)){
      // 返回相交部分的feature
      if(isLeft){
        featureVisitor.visitor(intersectionGeo,simpleFeature,candidateFeature)
      } else{
        featureVisitor.visitor(intersectionGeo,candidateFeature,simpleFeature)
      }
    }
  }
}

object IntersectionVisitor extends Serializable {
  /**
   * isLeft compares only against LEFT, so any inputSide other than 0, not just RIGHT, is treated
   * as the right side.
   */
  val LEFT = 0
  val RIGHT = 1
  //构建函数
  def apply[T](pm:PrecisionModel,
               inputSide:Int,
               transToSimpleFeature: TransToSimpleFeature[T]
              ): IntersectionVisitor[T] =
    new IntersectionVisitor[T](pm,inputSide,transToSimpleFeature,None)
  def apply[T](pm:PrecisionModel,
               inputSide:Int,
               transToSimpleFeature: TransToSimpleFeature[T],
               hasToleranceOpt:Option[Boolean]
              ): IntersectionVisitor[T] =
    new IntersectionVisitor[T](pm,inputSide,transToSimpleFeature,hasToleranceOpt)
  def apply[T](pm:PrecisionModel,
               inputSide:Int
              ):IntersectionVisitor[T] =
    // No converter is given here, so candidates that are not SimpleFeatures make visitor throw.
    new IntersectionVisitor[T](pm,inputSide,null,None)
}
