/*
 * Computes the bounding envelope of all feature geometries in an RDD by growing one JTS envelope
 * per partition and merging the results; an empty RDD, or one without geometries, yields a null
 * envelope.
 */
package com.garralin.atlas.dataset.vector.spark.utils

import org.apache.spark.rdd.RDD
import org.locationtech.jts.geom.{Envelope, Geometry}
import org.opengis.feature.simple.SimpleFeature

/**
 * 要素rdd工具类
 */
object SimpleFeatureRDDUtils {
  /**
   * 获取要素的外接矩形
   */
  def getEnvelope(rdd: RDD[SimpleFeature]): Envelope =  {
    val initEnvelope = new Envelope()
    // Spark gives each partition its own copy of the zero envelope, so expanding it in place is
    // allowed.
    rdd.aggregate(initEnvelope)((accountor, t) => {
      if(t != null){
        val envelope  = t match {
          case geometry: Geometry => geometry.getEnvelopeInternal
          case _ => t.getDefaultGeometry match {
            case g: Geometry => g.getEnvelopeInternal
            // Features without a Geometry add a null envelope, which leaves the accumulator
            // unchanged.
            case _ => new Envelope()
          }
        }
        accountor.expandToInclude(envelope)
      }
      accountor
    },(pre, beh)=> {
      // A null or empty side is dropped, e.g. null merged with (0,1,0,1) gives (0,1,0,1).
      if(pre != null && !pre.isNull){
        if(beh != null && !beh.isNull){
          pre.expandToInclude(beh)
          pre
        } else {
          pre
        }
      }else{
        beh
      }
    })
  }
}
