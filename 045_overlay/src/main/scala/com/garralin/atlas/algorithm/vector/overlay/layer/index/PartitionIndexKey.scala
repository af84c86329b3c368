/*
 * Builds string lookup keys by joining the attribute values at the given positions with
 * underscores.
 */
package com.garralin.atlas.algorithm.vector.overlay.layer.index

import org.opengis.feature.simple.SimpleFeature

object PartitionIndexKey {
  def createIndexKey(feature: SimpleFeature, oidIndexes: Array[Int]): String = {
    // For positions [0, 2] holding the values 7 and "a", the key is "7_a".
    oidIndexes.map(feature.getAttribute).mkString("_")
  }

  def createIndexMap(array: Array[SimpleFeature], oidIndexes:Array[Int]): Map[String, SimpleFeature] = {
    array.map(x => (createIndexKey(x, oidIndexes), x)).toMap
  }
}
