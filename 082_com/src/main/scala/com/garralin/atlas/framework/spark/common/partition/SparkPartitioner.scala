/*
 * Spreads a keyed RDD so that each key owns ceil(count / numOfPartition) consecutive partition
 * ids, assigned in kvList order. partitionBy builds the key-to-ids map and an id-to-key array and
 * broadcasts the map. It tags each record with one of its key's ids, then shuffles with
 * KeyPartitioner, which uses that Int tag directly as the partition number.
 */
package com.garralin.atlas.framework.spark.common.partition

import com.garralin.atlas.common.error.NotSupportException
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.rdd.RDD
import org.apache.spark.{Partitioner, TaskContext}

import scala.collection.mutable
import scala.reflect.ClassTag

object SparkPartitioner {
  class KeyPartitioner(numPartition: Int) extends Partitioner{
    /**
     * 分区数
     */
    override def numPartitions: Int = numPartition

    /**
     * 获取分区号
     * @param key : 分区号(Int)
     */
    override def getPartition(key: Any): Int = {
      key match {
        //顺序生成
        case i: Integer =>
          // The tag is used unchecked, so it must lie in [0, numPartitions); partitionBy's ids run
          // from 0 to keyArray.length - 1.
          i.asInstanceOf[Int]
        case _ =>
          throw NotSupportException(s"不支持当前键的类型:${key.getClass.getSimpleName}")
      }
    }
  }

  object KeyPartitioner extends Serializable{
    def apply(numPartition: Int): KeyPartitioner = new KeyPartitioner(numPartition)
  }

  /**
   * 按照索引组内个数平均进行重分区
   * @param kvRDD key-value数据(key:索引)
   * @param kvList key分布(key-count)
   * @param numOfPartition 每个分区的个数
   */
  def partitionBy[T: ClassTag](kvRDD:RDD[(String, T)], kvList:Array[(String, Int)], numOfPartition:Int):PartitionByNumGroupResult[T] = {
    // For example, a count of 25 with numOfPartition 10 gives ceil(2.5) = 3 ids for that key.
    val keyGroupCount = kvList.map(tuple => (tuple._1, (tuple._2 / numOfPartition.toDouble).ceil.toInt))
    val keySet = mutable.Map[String, Seq[Int]]()
    val keyIndexes = mutable.Buffer[String]()
    var kIndex = 0
    for(i <- keyGroupCount.indices){
      val k = keyGroupCount(i)._1
      val c = keyGroupCount(i)._2
      val intArray = Array.ofDim[Int](c)
      var index = 0
      while (index < c){
        intArray(index) = kIndex + index
        // One entry is appended per id, so keyArray(id) is the key that owns that id.
        keyIndexes.append(k)
        index = index + 1
      }
      keySet.put(k, intArray)
      kIndex = kIndex + c
    }

    val keyArray = keyIndexes.toArray
    val keySetBroad = SparkRuntime.broadcast(keySet)
    //先根据key，进行单独repartition
    val tempRDD = kvRDD.mapPartitions(iterator => {
      // Each task keeps its own round-robin position per key.
      val offsetCache = mutable.Map[String, Int]()
      val partitionId = TaskContext.getPartitionId()

      new Iterator[(Int, T)] {
        override def hasNext: Boolean = iterator.hasNext

        override def next() = {
          val (k, v) = iterator.next()
          // Every key in kvRDD must appear in kvList, or this lookup fails.
          val idSet = keySetBroad.value(k)
          if(idSet.size > 1){
            //存在多个，取余数
            if(offsetCache.contains(k)){
              if(offsetCache(k) == idSet.size - 1)
                offsetCache(k) = 0
              else
                offsetCache(k) = offsetCache(k) + 1
            }
            else{
              // Starting at partitionId % size staggers the input partitions across a key's ids,
              // e.g. partition 4 with 3 ids starts at 1.
              val initValue = partitionId % idSet.size
              offsetCache.put(k, initValue)
            }
            (idSet(offsetCache(k)), v)
          }
          else{
            (idSet.head, v)
          }
        }
      }
    })

    // There is one output partition per id.
    val resultRDD = tempRDD.partitionBy(KeyPartitioner(keyArray.length))
    PartitionByNumGroupResult[T](keySet, keyArray, resultRDD)
  }
}
