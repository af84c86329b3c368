/*
 * Applies a spatial vector partitioner to each Spark partition of an RDD. partition runs the
 * partitioner on every element and buffers all emitted (Int, T) pairs, while a monitor thread logs
 * the running pair count every three seconds. partitionSplit streams split results lazily and uses
 * one schema transform per partition.
 */
package com.garralin.atlas.index.vector.common

import com.garralin.atlas.common.concurrent.{AtlasMonitor, AtlasThread}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.vector.common.feature.sf.Transform
import com.garralin.atlas.index.vector.common.partition.partitioner.SpatialVectorPartitioner
import org.apache.spark.TaskContext
import org.apache.spark.rdd.RDD
import org.locationtech.jts.geom.PrecisionModel
import org.opengis.feature.simple.SimpleFeatureType

import scala.reflect.ClassTag

object SparkPartitionerUtils extends LazyLogging{
  def partition[T: ClassTag](rdd:RDD[T], partitioner: SpatialVectorPartitioner) = {
    rdd.mapPartitions(iterator => {
      val p = partitioner
      var count = 0
      // Each progress line carries the task's partition id so that logs from concurrent tasks can
      // be told apart.
      val partitionId = TaskContext.getPartitionId()
      // 监控线程：定期输出当前分区的处理进度，直到被中断
      val monitorRunnable = AtlasMonitor(scala.collection.mutable.Map("monitor"->true)){ innerMap=>
        try {
          // The loop ends when the flag turns false or when the sleep is interrupted by the
          // finally block below.
          while (innerMap("monitor").asInstanceOf[Boolean]){
            logger.info(partitionId+",正在分区: "+count)
            Thread.sleep(3000)
          }
          logger.info(partitionId+",分区完成:"+count)
          true
        } catch {
          case e:InterruptedException =>
            logger.info(partitionId+",分区完成:"+count)
            true
        }
      }
      // The monitor starts before the iterator is consumed, so progress is logged while elements
      // are being partitioned.
      val monitorThread = AtlasThread.start[Boolean](monitorRunnable)

      val result = new scala.collection.mutable.ArrayBuffer[(Int, T)]()
      try {
        while (iterator.hasNext) {
          val sf = iterator.next()
          // One element can yield several pairs, and count adds the number emitted; an element
          // mapped to two targets adds 2.
          val r = p.partition(sf).toArray
          count += r.length
          result.appendAll(r)
        }
      } finally {
        // Because the interrupt sits in finally, the monitor is told to stop even when the
        // partitioner throws.
        monitorThread.interrupt()
      }

      // The whole partition is held in memory before the first result is returned.
      result.iterator
    })
  }

  def partitionSplit[T: ClassTag](rdd:RDD[T],
                                  partitioner: SpatialVectorPartitioner,
                                  serializableOriginSchema: String,
                                  serializableResultSchema: String,
                                  deserializable:String=>SimpleFeatureType,
                                  geoIndex:Int,
                                  pm:PrecisionModel,
                                  splitOidIndex: Int) = {
    // Both schemas are deserialized from their strings only on first access inside the partition
    // function.
    lazy val originVectorSchema = deserializable(serializableOriginSchema)
    lazy val resultVectorSchema = deserializable(serializableResultSchema)

    rdd.mapPartitions(iterator => {
      // The transform is built once per partition and reused for every element.
      val transform = Transform.getTransform(originVectorSchema, resultVectorSchema)

      iterator.flatMap(sf => {
        partitioner.partitionSplit(sf, transform, geoIndex, pm, splitOidIndex)
      })
    })
  }
}
