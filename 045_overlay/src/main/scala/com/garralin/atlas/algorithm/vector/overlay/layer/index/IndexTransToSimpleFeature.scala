/*
 * Resolves an integer index returned by a spatial index to the feature at that position in the
 * captured array.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.index

import org.opengis.feature.simple.SimpleFeature

class IndexTransToSimpleFeature(array: Array[SimpleFeature]) extends TransToSimpleFeature[Int] {
  override def transFrom(t: Int): SimpleFeature = {
    array(t)
  }
}

object IndexTransToSimpleFeature extends Serializable {
  def apply(array: Array[SimpleFeature]): IndexTransToSimpleFeature = new IndexTransToSimpleFeature(array)
}
