/*
 * Adds getNoGeoValue to SimpleFeature through an implicit class, so code that imports this package
 * object can read a feature's attribute values without its geometry column.
 */
package com.garralin.atlas.data.vector.common.feature

import org.opengis.feature.simple.SimpleFeature

package object sf {
  implicit class RichSimpleFeature(sf:SimpleFeature){
    /**
     * 获取非空间字段
     * @param geoIndex 空间字段索引
     */
    def getNoGeoValue(geoIndex:Int):Array[Any] = {
      val attributeCount = sf.getAttributeCount
      val attributeArray = scala.collection.mutable.Buffer[Any]()
      // With 4 attributes and geoIndex 1, this returns attributes 0, 2 and 3; a geoIndex outside
      // the range drops nothing.
      for(index <- 0 until attributeCount){
        if(index != geoIndex)
          attributeArray.append(sf.getAttribute(index))
      }
      attributeArray.toArray
    }
  }

}
