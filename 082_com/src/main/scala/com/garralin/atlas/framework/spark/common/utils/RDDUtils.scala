/*
 * Derives new RDDs partition by partition with lazy pass-through iterators, either copying
 * elements unchanged or keeping only pair values, and adds an implicit rmKey syntax for pair RDDs.
 */
package com.garralin.atlas.framework.spark.common.utils

import org.apache.spark.rdd.RDD

import scala.reflect.ClassTag

/**
 * rdd 重复使用
 */
object RDDUtils {

  /**
   * Yields the same elements in a new RDD; mapPartitions defaults preservesPartitioning to false,
   * so any partitioner is dropped.
   */
  def getDuplicate[T: ClassTag](rdd: RDD[T]): RDD[T] ={
    rdd.mapPartitions { rIter =>
      new Iterator[T] {
        override def hasNext: Boolean = rIter.hasNext

        override def next(): T = rIter.next()
      }
    }
  }

  def rmKey[K, V: ClassTag](rdd: RDD[(K, V)]): RDD[V] = {
    rdd.mapPartitions { rIter =>
      new Iterator[V] {
        override def hasNext: Boolean = rIter.hasNext

        // Keeps only the value, e.g. (k1, 5) yields 5, with no shuffle.
        override def next(): V = rIter.next()._2
      }
    }
  }

  implicit class RichRDD[K, V: ClassTag](rdd: RDD[(K, V)]){
    def rmKey: RDD[V] = RDDUtils.rmKey(rdd)
  }

}
