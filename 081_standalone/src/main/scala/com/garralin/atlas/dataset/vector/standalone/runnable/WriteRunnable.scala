/*
 * Writes one partition of data that is already split in memory: the partition id read from
 * partitionParam picks an iterator from partitionedData, and the write DAO creates or appends with
 * it. Two indices are in play: the partition id selects the input, while partitionIndex selects
 * the slot in the shared resultMetas array that receives the returned metadata. Any failure,
 * including a missing or malformed partition id, increments the shared errorCount, and the latch
 * is counted down in finally.
 */
package com.garralin.atlas.dataset.vector.standalone.runnable

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.common.error.{GSparkException, NotFoundException, UnCatchException}
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelWDao
import com.garralin.atlas.data.common.dataset.AtlasResultMetadata
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet
import com.garralin.atlas.dataset.vector.statistic.AtlasVectorResultMetadata
import org.apache.commons.lang3.exception.ExceptionUtils
import com.garralin.atlas.dataset.vector.common.AtlasVectorDataSet.RichAtlasVectorDataSetParams

/**
 * 单机数据写入任务
 * @param isOverwrite 写入方式：append，overwrite
 * @param partitionIndex 分区索引
 * @param resultMetas 数据集元数据结果
 * @param atlasDataModelWDao 数据集写入的dao层
 * @param partitionParam 写入数据的参数
 * @param partitionedData 写入的数据
 * @param countDownLatch 任务结束时计数减一
 * @param errorCount 失败任务计数
 */
class WriteRunnable[T](isOverwrite: Boolean,
                    partitionIndex: Int,
                    resultMetas: Array[AtlasResultMetadata],
                    atlasDataModelWDao: AtlasDataModelWDao,
                    partitionParam: Map[String, String],
                    partitionedData: Seq[Iterator[T]],
                    countDownLatch: CountDownLatch,
                    errorCount: AtomicInteger) extends Runnable with LazyLogging {
  var isStart = false
  var isFinish = false
  var costTime: Long = -1

  override def run(): Unit = {
    isStart = true
    try {
      // 获取该线程的分区id
      val startTime = System.currentTimeMillis()
      // The id comes from the getPartitionId extension on the parameter map. If it is absent,
      // NotFoundException is thrown inside the try. A non-numeric value fails in toInt, and that
      // error is wrapped by the generic Throwable case.
      val partitionId = partitionParam.getPartitionId.getOrElse(
        throw NotFoundException(s"未找到${AtlasVectorDataSet.DATASET_PARTITION_ID}变量")
      ).toInt
      // 获取该分区id的数据
      val dataIterator = partitionedData(partitionId).asInstanceOf[Iterator[T]]
      if (isOverwrite) {
        resultMetas(partitionIndex) = atlasDataModelWDao.writeCreate(dataIterator, partitionParam)
      } else {
        resultMetas(partitionIndex) = atlasDataModelWDao.writeAppend(dataIterator, partitionParam)
      }
      val endTime = System.currentTimeMillis()
      costTime =  endTime - startTime
      var count = 0L
      // A row count is reported only for AtlasVectorResultMetadata, so null or any other type
      // prints 0.
      if(resultMetas(partitionIndex) != null) {
        resultMetas(partitionIndex) match {
          case metadata: AtlasVectorResultMetadata =>
            count = metadata.count
          case _ =>
        }
      }
      // Prints whole seconds by Long division, so 999 ms shows as 0s.
      println(s"写入行数：${count}, 时间为：${costTime/1000}s")
    } catch {
      // Only the interrupt case returns normally. The other cases rethrow after counting, so the
      // thread running the task sees the exception.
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
      // isFinish is set before the countdown, so a thread released by the latch sees this task
      // marked finished.
      isFinish = true
      if(countDownLatch != null) {
        countDownLatch.countDown()
      }
    }
  }
}

object WriteRunnable{
  /**
   * Plain factory that passes every argument straight to the constructor.
   */
  def apply[T](isOverwrite: Boolean,
               partitionIndex: Int,
               resultMetas: Array[AtlasResultMetadata],
               atlasDataModelWDao: AtlasDataModelWDao,
               partitionParam: Map[String, String],
               partitionedData: Seq[Iterator[T]],
               countDownLatch: CountDownLatch,
               errorCount: AtomicInteger): WriteRunnable[T] =
    new WriteRunnable[T](isOverwrite: Boolean,
      partitionIndex: Int,
      resultMetas: Array[AtlasResultMetadata],
      atlasDataModelWDao: AtlasDataModelWDao,
      partitionParam: Map[String, String],
      partitionedData: Seq[Iterator[T]],
      countDownLatch: CountDownLatch,
      errorCount: AtomicInteger)
}
