/*
 * Writes one data partition through a DAO on a worker thread and stores the returned result
 * metadata in a shared array. The runnable picks the iterator by the partition id found in the
 * params, writes it with create or append depending on the overwrite flag, and saves the result at
 * its own partitionIndex slot. Any failure raises the shared atomic error counter. The finally
 * block marks the task finished and, when a latch is given, counts it down so a waiting caller can
 * go on.
 */
package com.garralin.atlas.dataset.vector.native.runnable

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.common.error.{GSparkException, NotFoundException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelWDao
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.RichAtlasVectorDataSetParams
import org.apache.commons.lang3.exception.ExceptionUtils

/**
  * 写入数据线程
  * @param isOverwrite 是否覆盖写入
  * @param partitionIndex 写入第几个分区
  * @param resultMetas 写入结果信息
  * @param atlasDataModelWDao 写入数据对象
  * @param partitionParam 写入参数
  * @param partitionedData 写入数据
  * @param countDownLatch 线程计数器
  * @param errorCount 错误次数计数器
  */
class WriteRunnable[T](isOverwrite: Boolean,
                       partitionIndex: Int,
                       resultMetas: Array[AtlasResultMetadata],
                       atlasDataModelWDao: AtlasDataModelWDao,
                       partitionParam: Map[String, String],
                       partitionedData: Seq[Iterator[T]],
                       countDownLatch: CountDownLatch,
                       errorCount: AtomicInteger) extends Runnable with LazyLogging {
  /**
   * isStart is set when run begins and isFinish in the finally block; costTime stays -1 unless the
   * write returns without throwing.
   */
  var isStart: Boolean = false
  var isFinish: Boolean = false
  var costTime: Long = -1

  override def run(): Unit = {
    isStart = true
    try {
      val startTime = System.currentTimeMillis()
      // A missing partition id key throws NotFoundException, and a non-numeric value fails in
      // toInt; either way the catch blocks count the error.
      val partitionId = partitionParam.getPartitionId
        .getOrElse(throw new NotFoundException(s"未找到${AtlasVectorDataSet.DATASET_PARTITION_ID}变量")).toInt
      // The iterator is chosen by the id from the params, not by partitionIndex, so the two may
      // differ.
      val dataIterator = partitionedData(partitionId)
      if (isOverwrite) {
        // Distinct partitionIndex values keep runnables from writing the same slot of the shared
        // array.
        resultMetas(partitionIndex) = atlasDataModelWDao.writeCreate(dataIterator, partitionParam)
      } else {
        resultMetas(partitionIndex) = atlasDataModelWDao.writeAppend(dataIterator, partitionParam)
      }
      val endTime = System.currentTimeMillis()
      costTime = endTime - startTime
    } catch {
      // An interrupt is counted and logged, then swallowed, so run returns normally.
      case ex: InterruptedException => {
        errorCount.incrementAndGet()
        logger.error("停止当前线程")
      }
      case ex: GSparkException => {
        errorCount.incrementAndGet()
        logger.error("写入数据失败! 错误原因:", ExceptionUtils.getRootCause(ex))
        throw ex
      }
      case ex: Throwable => {
        errorCount.incrementAndGet()
        logger.error("写入数据失败! 错误原因:", ExceptionUtils.getRootCause(ex))
        // Other errors are rethrown as UnCatchException holding the root cause.
        throw new UnCatchException("写入数据失败!", ExceptionUtils.getRootCause(ex))
      }
    } finally {
      isFinish = true
      if (countDownLatch != null)
        countDownLatch.countDown()
    }
  }
}

object WriteRunnable {
  def apply[T](isOverwrite: Boolean,
               partitionIndex: Int,
               resultMetas: Array[AtlasResultMetadata],
               atlasDataModelWDao: AtlasDataModelWDao,
               partitionParam: Map[String, String],
               partitionedData: Seq[Iterator[T]],
               countDownLatch: CountDownLatch,
               errorCount: AtomicInteger): WriteRunnable[T] =
    new WriteRunnable[T](isOverwrite, partitionIndex, resultMetas, atlasDataModelWDao, partitionParam, partitionedData, countDownLatch, errorCount)
}
