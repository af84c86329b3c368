/*
 * Mutable holder for one node of an sbn spatial index. It keeps raw shape description bytes, bin
 * start, count and offset, a shape count, and an integer bounding box marked by bBBoxInit.
 * BeanProperty adds getters and setters for every field.
 */
package com.garralin.atlas.data.vector.shapefile.common.sbn

import scala.beans.BeanProperty
/**
 * sbn节点描述
 */
class SBNNodeDescriptor {

  @BeanProperty
  var pabyShapeDesc: Array[Byte] = _

  @BeanProperty
  var nBinStart: Int = 0

  @BeanProperty
  var nShapeCount: Int = 0

  @BeanProperty
  var nBinCount: Int = 0

  @BeanProperty
  var nBinOffset: Int = 0

  @BeanProperty
  var bBBoxInit: Boolean = false

  @BeanProperty
  var bMinX: Int = 0

  @BeanProperty
  var bMinY: Int = 0

  @BeanProperty
  var bMaxX: Int = 0

  @BeanProperty
  var bMaxY: Int = 0

}
