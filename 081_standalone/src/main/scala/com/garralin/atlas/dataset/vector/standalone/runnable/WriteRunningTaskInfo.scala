/*
 * Tracks a batch of concurrent write tasks. It is created empty, and the companion's setTaskInfo
 * later fills in its futures, runnables, shared error counter and latch. Until then, stopTask
 * returns false and the progress queries report zeros or false. stopTask cancels the futures and
 * releases latch waiters for runnables that never started. The finish flag is set separately by
 * code inside the atlas package.
 */
package com.garralin.atlas.dataset.vector.standalone.runnable

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{CountDownLatch, Future}

import com.garralin.atlas.common.log.LazyLogging

/**
 * 并发写任务管理对象
 */
class WriteRunningTaskInfo extends LazyLogging {

  private var countDownLatch: CountDownLatch = null
  private var futures: Array[Future[_]] = null
  private var runnables: Array[WriteRunnable[_]] = null
  private var errorCount: AtomicInteger = null

  private var finish: Boolean = false

  def stopTask(): Boolean = {
    if (futures == null) {
      logger.warn("任务还未完成初始化！")
      return false
    }

    // cancel(true) also interrupts runnables that are already executing.
    futures.foreach(_.cancel(true))
    //中断等待的线程
    runnables.foreach(ra => {
      //只要ra没开始运行,那么它就永远不会递减countDownLatch,这里需要手工递减
      if (!ra.isStart)
        countDownLatch.countDown()
    })
    true
  }

  def getProcessInfo(): ProcessInfo = {
    if (futures == null || runnables == null || errorCount == null)
      ProcessInfo(0, 0, 0, 0, 0)
    else {
      // For example, with 5 runnables of which 2 started and 1 finished, this reports 1 running, 1
      // finished, the error count, 3 pending and 5 in total.
      ProcessInfo(runnables.count(ra => ra.isStart && !ra.isFinish), runnables.count(_.isFinish), errorCount.get(),
        runnables.length - runnables.count(_.isStart), runnables.length)
    }
  }

  def isStart(): Boolean = {
    if (futures == null || runnables == null || errorCount == null)
      false
    else {
      runnables.exists(_.isStart)
    }
  }

  private[atlas] def setFinish(finish: Boolean): Unit = {
    this.finish = finish
  }

  def isFinish(): Boolean = finish
}

object WriteRunningTaskInfo {
  def apply(): WriteRunningTaskInfo = new WriteRunningTaskInfo()

  /**
   * Mutates and returns the same instance it was given.
   */
  def setTaskInfo(runningTaskInfo: WriteRunningTaskInfo,
                  futures: Array[Future[_]],
                  runnables: Array[WriteRunnable[_]],
                  errorCount: AtomicInteger,
                  countDownLatch: CountDownLatch): WriteRunningTaskInfo = {
    runningTaskInfo.futures = futures
    runningTaskInfo.runnables = runnables
    runningTaskInfo.errorCount = errorCount
    runningTaskInfo.countDownLatch = countDownLatch
    runningTaskInfo
  }
}
