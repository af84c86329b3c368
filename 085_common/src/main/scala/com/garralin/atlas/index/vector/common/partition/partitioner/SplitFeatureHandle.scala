/*
 * Builds the replacement feature for one piece of a split source feature, passing the source's
 * attributes through a Transform with the piece's geometry and a new id swapped in.
 */
package com.garralin.atlas.index.vector.common.partition.partitioner

import com.garralin.atlas.common.utils.UUIDUtils
import com.garralin.atlas.data.vector.common.feature.sf.{SimpleFeatureBuilderUtils, Transform}
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.locationtech.jts.geom.Geometry
import org.opengis.feature.simple.SimpleFeature

import scala.collection.JavaConverters.asScalaBufferConverter

object SplitFeatureHandle {
  def getNewFeature(sfb: SimpleFeatureBuilder,
                    splitGeometry: Geometry,
                    transform: Transform,
                    geoIndex: Int,
                    splitFieldIndex: Int,
                    rawFeature:SimpleFeature): SimpleFeature = {
    // The same fid fills splitFieldIndex and becomes the built feature's id, so the two always
    // agree.
    val fid = UUIDUtils.getUUID
    val newValues = transform.eval(rawFeature.getAttributes.asScala, Map(geoIndex -> splitGeometry, splitFieldIndex -> fid))
    SimpleFeatureBuilderUtils.createSimpleFeature(sfb, newValues, fid)
  }

}
