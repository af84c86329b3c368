/*
 * Mutable working state for an SBN search: integer bounds, a shape count, an 800-byte buffer (100
 * * 8) and a growable list of collected shape ids.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn.query

import scala.beans.BeanProperty
import scala.collection.mutable

class SearchStruct() {
  @BeanProperty var bMinX: Int = 0
  @BeanProperty var bMinY: Int = 0
  @BeanProperty var bMaxX: Int = 0
  @BeanProperty var bMaxY: Int = 0
  @BeanProperty var nShapeCount: Int = 0
  @BeanProperty var abyBinShape: Array[Byte] = new Array[Byte](100 * 8)
  @BeanProperty var bufferShapeId: mutable.Buffer[Int] = mutable.Buffer[Int]()
}
