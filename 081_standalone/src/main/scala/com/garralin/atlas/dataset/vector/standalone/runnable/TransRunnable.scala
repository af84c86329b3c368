/*
 * Loads rows for one output partition by querying the read DAO once per parameter map, chains the
 * results into one iterator and passes it to the write DAO to create or append. The returned
 * metadata goes into the shared resultMetas array at partitionIndex, so tasks running at the same
 * time each need their own index. Any failure increments the shared errorCount. The finally block
 * counts the latch down whatever the outcome, so a waiting thread is released after N tasks
 * whether they succeeded or failed.
 */
package com.garralin.atlas.dataset.vector.standalone.runnable

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.common.error.{GSparkException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.{AtlasDataModelRDao, AtlasDataModelWDao}
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import org.apache.commons.lang3.exception.ExceptionUtils

/**
 * 单机数据写入任务
 */
class TransRunnable[T](atlasDataModelRDao: AtlasDataModelRDao,
                     loadParamArrays: Array[Map[String, String]],
                     isOverwrite: Boolean,
                     partitionIndex: Int,
                     resultMetas: Array[AtlasResultMetadata],
                     atlasDataModelWDao: AtlasDataModelWDao,
                     partitionParam: Map[String, String],
                     countDownLatch: CountDownLatch,
                     errorCount: AtomicInteger) extends Runnable with LazyLogging {
  /**
   * isStart, isFinish and costTime record this task's progress; costTime stays -1 unless the write
   * returns.
   */
  var isStart = false
  var isFinish = false
  var costTime: Long = -1

  override def run(): Unit = {
    isStart = true
    try {
      val startTime = System.currentTimeMillis()
      var nIterator: Iterator[T] = Iterator.empty
      // Each query runs here, but ++ only chains iterators, so the writer pulls the rows later.
      // With two maps it sees all rows of the first, then all of the second; with none it gets an
      // empty iterator.
      loadParamArrays.indices.foreach(i => {
        val dataIterator = atlasDataModelRDao.query(null, loadParamArrays(i)).asInstanceOf[Iterator[T]]
        nIterator = nIterator ++ dataIterator
      })
      if (isOverwrite) {
        resultMetas(partitionIndex) = atlasDataModelWDao.writeCreate(nIterator, partitionParam)
      } else {
        resultMetas(partitionIndex) = atlasDataModelWDao.writeAppend(nIterator, partitionParam)
      }
      val endTime = System.currentTimeMillis()
      costTime =  endTime - startTime
      var count = 0L
      // Only AtlasVectorResultMetadata carries a row count, so null or any other metadata type
      // prints 0.
      if(resultMetas(partitionIndex) != null) {
        resultMetas(partitionIndex) match {
          case metadata: AtlasVectorResultMetadata =>
            count = metadata.count
          case _ =>
        }
      }
      // costTime/1000 is Long division, so 2500 ms prints as 2s.
      println(s"写入行数：${count}, 时间为：${costTime/1000}s")
    } catch {
      // An interrupt is counted and logged but not rethrown. A GSparkException is rethrown as it
      // is, and anything else is wrapped in UnCatchException with its root cause.
      case iE: InterruptedException =>
        errorCount.incrementAndGet()
        logger.error("停止当前线程")
      case e: GSparkException =>
        errorCount.incrementAndGet()
        logger.error("写入数据失败! 错误原因:", ExceptionUtils.getRootCause(e))
        throw e
      case e: Throwable =>
        errorCount.incrementAndGet()
        logger.error("写入数据失败! 错误原因:", ExceptionUtils.getRootCause(e))
        throw UnCatchException("写入数据失败!", ExceptionUtils.getRootCause(e))
    } finally {
      isFinish = true
      if(countDownLatch != null) {
        countDownLatch.countDown()
      }
    }
  }
}

object TransRunnable{
  /**
   * Passes every argument on unchanged; the type ascriptions in the call convert nothing.
   */
  def apply[T](atlasDataModelRDao: AtlasDataModelRDao,
               loadParamArrays: Array[Map[String, String]],
               isOverwrite: Boolean,
               partitionIndex: Int,
               resultMetas: Array[AtlasResultMetadata],
               atlasDataModelWDao: AtlasDataModelWDao,
               partitionParam: Map[String, String],
               countDownLatch: CountDownLatch,
               errorCount: AtomicInteger): TransRunnable[T] =
    new TransRunnable[T](atlasDataModelRDao: AtlasDataModelRDao,
      loadParamArrays: Array[Map[String, String]],
      isOverwrite: Boolean,
      partitionIndex: Int,
      resultMetas: Array[AtlasResultMetadata],
      atlasDataModelWDao: AtlasDataModelWDao,
      partitionParam: Map[String, String],
      countDownLatch: CountDownLatch,
      errorCount: AtomicInteger)
}
