/*
 * Holds a shape count and shape ids; sortIds rewrites the ids as distinct and ascending.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn.query

class SearchResult() {
  var pnShapeCount: Int = 0
  var shapeIds: Array[Int] = _

  def sortIds(): Unit = {
    shapeIds = shapeIds.distinct.sorted
  }

  def close(): Unit = {

  }
}

object SearchResult {
  def apply(): SearchResult = new SearchResult()
}
