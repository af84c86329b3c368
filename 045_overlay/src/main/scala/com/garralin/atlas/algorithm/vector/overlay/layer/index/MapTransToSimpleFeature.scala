/*
 * Resolves string keys built by PartitionIndexKey from chosen attribute positions back to features
 * through a lookup map. The map is filled by one of the two auxiliary constructors or by the
 * companion's apply methods. The companion can also build such a map in one pass over an iterator,
 * with or without a parallel array of the features.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.index

import org.opengis.feature.simple.SimpleFeature

import scala.collection.Map
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class MapTransToSimpleFeature extends TransToSimpleFeature[String] {

  var map: Map[String, SimpleFeature] = _
  def this(array: Array[SimpleFeature], oidIndexes: Array[Int]) = {
    this()
    // When keys collide, the feature that comes last in the array wins, because toMap overwrites
    // earlier pairs.
    map = array.map(x => {
      (PartitionIndexKey.createIndexKey(x, oidIndexes), x)
    }).toMap
  }

  def this(map: Map[String, SimpleFeature]) = {
    this()
    this.map = map
  }

  override def transFrom(key: String): SimpleFeature = {
    val k = map.get(key)
    if(k.isDefined)
      k.get
    else
      // An unknown key yields null rather than throwing, so callers must check the result.
      null
  }
}

object MapTransToSimpleFeature extends Serializable {
  def apply(map: Map[String, SimpleFeature]): MapTransToSimpleFeature = new MapTransToSimpleFeature(map)

  def apply(array: Array[SimpleFeature], oidIndexes: Array[Int]): MapTransToSimpleFeature = new MapTransToSimpleFeature(array, oidIndexes)

  /**
   * Consumes the iterator once. The array keeps every feature in order, while the map keeps only
   * the last feature for each duplicate key.
   */
  def getArrayAndMap(iterator: Iterator[SimpleFeature], oidIndexes: Array[Int]): (Array[SimpleFeature], mutable.HashMap[String, SimpleFeature]) = {
    val sfArray = new ArrayBuffer[SimpleFeature]()
    val map = new mutable.HashMap[String, SimpleFeature]()
    while(iterator.hasNext){
      val simpleFeature = iterator.next()
      sfArray.append(simpleFeature)
      map.put(PartitionIndexKey.createIndexKey(simpleFeature, oidIndexes), simpleFeature)
    }
    (sfArray.toArray, map)
  }

  def getMap(iterator: Iterator[SimpleFeature], oidIndexes: Array[Int]): mutable.HashMap[String, SimpleFeature] = {
    val map = new mutable.HashMap[String, SimpleFeature]()
    while(iterator.hasNext){
      val simpleFeature = iterator.next()
      map.put(PartitionIndexKey.createIndexKey(simpleFeature, oidIndexes), simpleFeature)
    }
    map
  }
}
