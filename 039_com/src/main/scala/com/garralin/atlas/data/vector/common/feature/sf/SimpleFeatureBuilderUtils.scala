/*
 * Builds GeoTools SimpleFeatures from plain values, reusing one SimpleFeatureBuilder per feature
 * type. getSimpleFeatureBuilder fetches that builder from a shared cache or creates it there, and
 * either createSimpleFeature overload fills it and builds a feature with the given ID.
 */
package com.garralin.atlas.data.vector.common.feature.sf

import java.util

import com.garralin.atlas.common.cache.AtlasThreadSafeCache
import org.geotools.feature.simple.SimpleFeatureBuilder
import org.opengis.feature.simple.{SimpleFeature, SimpleFeatureType}

object SimpleFeatureBuilderUtils {
  /**
   * Cache of builders keyed by feature type; when no builder is stored, the factory passed in
   * getSimpleFeatureBuilder makes one from the key type.
   */
  var sfBuilderCacheMap:AtlasThreadSafeCache[SimpleFeatureType, SimpleFeatureBuilder] =
    AtlasThreadSafeCache[SimpleFeatureType, SimpleFeatureBuilder]()

  def getSimpleFeatureBuilder(sft:SimpleFeatureType):SimpleFeatureBuilder = {
    sfBuilderCacheMap.apply(sft, k => {
      new SimpleFeatureBuilder(k)
    })
  }

  def createSimpleFeature(sfb: SimpleFeatureBuilder,
                          values:Array[Any],
                          fid:String): SimpleFeature = {
    // Sets by position: an array of length 3 fills attributes 0, 1 and 2, and attributes past the
    // array's end stay as the builder holds them.
    for(i <- values.indices){
      sfb.set(i, values(i))
    }
    sfb.buildFeature(fid)
  }

  def createSimpleFeature(sfb: SimpleFeatureBuilder,
                          values:util.List[AnyRef],
                          fid:String): SimpleFeature = {
    import scala.collection.JavaConverters._
    // addAll appends in list order, so the list must follow the type's attribute order.
    sfb.addAll(values.asScala.toArray: _*)
    sfb.buildFeature(fid)
  }

}
