/*
 * Runs one DAO query on a worker thread and stores the returned iterator in a shared results array
 * at this task's own index. Failures add to a shared error counter, and the latch is counted down
 * in every case, so a caller waiting on it can then check the counter.
 */
package com.garralin.atlas.dataset.vector.native.runnable

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.common.error.IoException
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataModelRDao
import org.apache.commons.lang3.exception.ExceptionUtils

class ReadRunnable[T](atlasDataModelRDao: AtlasDataModelRDao, results: Array[Iterator[T]], iIndex: Int, map: Map[String, String],
                      countDownLatch: CountDownLatch, errorCount: AtomicInteger) extends Runnable with LazyLogging {
  override def run(): Unit = {
    try {
      // Each task writes only its own slot, so tasks sharing the array don't overwrite each other.
      results(iIndex) = atlasDataModelRDao.query(null, map).asInstanceOf[Iterator[T]]
    } catch {
      case be: InterruptedException =>
        errorCount.incrementAndGet()
        logger.error(s"停止当前线程")
      // Other errors are counted and logged, then rethrown as an IoException.
      case exp: Throwable =>
        errorCount.incrementAndGet()
        logger.error(s"生产数据失败! 错误原因:", ExceptionUtils.getRootCause(exp))
        val msg = s"生产数据失败"
        throw new IoException(msg)
    } finally {
      // Runs on success and on failure, so the latch still reaches zero when a query fails.
      countDownLatch.countDown()
    }
  }
}

object ReadRunnable {
  def apply[T](atlasDataModelRDao: AtlasDataModelRDao, results: Array[Iterator[T]], iIndex: Int, map: Map[String, String],
           countDownLatch: CountDownLatch, errorCount: AtomicInteger):ReadRunnable[T] = new ReadRunnable(atlasDataModelRDao, results,iIndex,
    map,countDownLatch,errorCount)
}
