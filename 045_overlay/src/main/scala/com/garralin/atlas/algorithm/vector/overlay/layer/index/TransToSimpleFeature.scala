/*
 * A serializable conversion from an item of type T stored in a spatial index back to its feature.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.index

import org.opengis.feature.simple.SimpleFeature

trait TransToSimpleFeature[T] extends Serializable {
  def transFrom(t: T): SimpleFeature
}
