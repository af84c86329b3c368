/*
 * Holds a partitioning step's outputs: key groups, an array of keys, and an RDD of Int-keyed
 * pairs.
 */
package com.garralin.atlas.framework.spark.common.partition

import org.apache.spark.rdd.RDD

import scala.collection.mutable

/**
 * keySet is a mutable map, so every holder of this result sees later changes to it.
 */
case class PartitionByNumGroupResult[T](keySet: mutable.Map[String, Seq[Int]],
                                        keyArray: Array[String],
                                        resultRDD: RDD[(Int,T)]) {
}

class PartitionResult
