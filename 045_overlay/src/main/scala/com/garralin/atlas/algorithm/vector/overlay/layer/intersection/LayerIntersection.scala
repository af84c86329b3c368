/*
 * Intersects a stream of features from one layer with a prebuilt spatial index over the other
 * layer. A single IntersectionVisitor is built from the precision model, the item-to-feature
 * converter and the tolerance option, then wired to the OverlayFeatureVisitor and reused for every
 * streamed feature. Each feature is set on the visitor before its envelope is used to query the
 * index. The argument order picks the overload, which decides whether the visitor is built with
 * the RIGHT or the LEFT constant. The shorter overloads pass None as the tolerance option.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.intersection

import com.garralin.atlas.algorithm.vector.common.feature.OverlayFeatureVisitor
import com.garralin.atlas.algorithm.vector.overlay.layer.intersection.visitor.IntersectionVisitor
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.IteratorUtils
import com.garralin.atlas.index.common.partitionIndex.AtlasPartitionIndex
import com.garralin.atlas.index.common.partitionIndex.utils.AtlasPartitionIndexUtils
import org.locationtech.jts.geom.{Envelope, Geometry, PrecisionModel}
import org.opengis.feature.simple.SimpleFeature
import com.garralin.atlas.algorithm.vector.overlay.layer.index.TransToSimpleFeature

object LayerIntersection extends LazyLogging {
  /**
   * 图层相交
   * @param atlasPartitionIndex
   * @param layerB
   * @param pm
   * @param featureVisitor
   * @tparam T
   */
  def intersection[T](atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
                      layerB: Iterator[SimpleFeature],
                      pm: PrecisionModel,
                      featureVisitor: OverlayFeatureVisitor,
                      transToSimpleFeature: TransToSimpleFeature[T],
                      hasToleranceOpt:Option[Boolean]): Unit = {
    // Nothing is visited when either the index or the stream is empty.
    if(AtlasPartitionIndexUtils.nonEmpty(atlasPartitionIndex)
      && IteratorUtils.nonEmpty(layerB)){
      // This overload streams layerB and passes the RIGHT constant, while the layerA overload
      // passes LEFT.
      val intersectionVisitor = IntersectionVisitor(pm, IntersectionVisitor.RIGHT, transToSimpleFeature, hasToleranceOpt)
      intersectionVisitor.setFeatureVisitor(featureVisitor)
      while(layerB.hasNext) {
        val simpleFeature = layerB.next()
        // The visitor is shared across the whole loop. Setting the feature before each query is
        // needed, or the query results would be compared against the previous feature.
        intersectionVisitor.setSimpleFeature(simpleFeature)
        // The index is queried with the feature's bounding envelope, not its exact geometry. The
        // default geometry must be a JTS Geometry, or the cast throws.
        atlasPartitionIndex.query(simpleFeature.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal, intersectionVisitor)
      }
    }
  }
  /**
   * Behaves the same as the layerB overload above, with hasToleranceOpt set to None.
   */
  def intersection[T](atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
                      layerB: Iterator[SimpleFeature],
                      pm: PrecisionModel,
                      featureVisitor: OverlayFeatureVisitor,
                      transToSimpleFeature: TransToSimpleFeature[T]): Unit = {
    intersection[T](atlasPartitionIndex, layerB, pm, featureVisitor,transToSimpleFeature, None)
  }
  /**
   * 图层相交
   * @param layerA
   * @param atlasPartitionIndex
   * @param pm
   * @param featureVisitor
   * @tparam T
   */
  def intersection[T](layerA: Iterator[SimpleFeature],
                      atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
                      pm: PrecisionModel,
                      featureVisitor: OverlayFeatureVisitor,
                      transToSimpleFeature: TransToSimpleFeature[T],
                      hasToleranceOpt:Option[Boolean]): Unit = {
    if(AtlasPartitionIndexUtils.nonEmpty(atlasPartitionIndex)
      && IteratorUtils.nonEmpty(layerA)){
      // This overload streams layerA and passes LEFT, the mirror of the RIGHT constant used when
      // layerB is streamed.
      val intersectionVisitor = IntersectionVisitor(pm, IntersectionVisitor.LEFT, transToSimpleFeature, hasToleranceOpt)
      intersectionVisitor.setFeatureVisitor(featureVisitor)
      while(layerA.hasNext) {
        val simpleFeature = layerA.next()
        intersectionVisitor.setSimpleFeature(simpleFeature)
        atlasPartitionIndex.query(simpleFeature.getDefaultGeometry.asInstanceOf[Geometry].getEnvelopeInternal, intersectionVisitor)
      }
    }
  }
  /**
   * Delegates to the overload above with no tolerance option.
   */
  def intersection[T](layerA: Iterator[SimpleFeature],
                      atlasPartitionIndex: AtlasPartitionIndex[Envelope, T],
                      pm: PrecisionModel,
                      featureVisitor: OverlayFeatureVisitor,
                      transToSimpleFeature: TransToSimpleFeature[T]): Unit = {
    intersection[T](layerA, atlasPartitionIndex, pm, featureVisitor, transToSimpleFeature, None)
  }
}
