/*
 * Loads one fixed shapefile through ShapeFileHandler, pulls each feature from the collection's
 * iterator into a buffer, then closes the iterator.
 */
package com.garralin.atlas.test.data.shapefile

import org.opengis.feature.simple.SimpleFeature

import scala.collection.mutable

object GeotoolShapeReader {
  def main(args: Array[String]): Unit = {
    val sfc = ShapeFileHandler.readShapefile("D:\\workspace\\data\\vector\\gadm_CHN\\test\\ns\\ln.shp")
    val featureCollection = sfc.features()

    var sfCollection = mutable.Buffer[SimpleFeature]()
    while(featureCollection.hasNext){
      val sf = featureCollection.next
      sfCollection.append(sf)
    }
    featureCollection.close()
  }
}
