/*
 * Tracks a batch of TransRunnable tasks so callers can poll progress, check whether it has started
 * or finished, and cancel it. apply() creates an empty instance, which setTaskInfo fills in later.
 * Until then, stopTask returns false and the queries report zeros or false. The finish flag is
 * separate and is only changed through setFinish.
 */
package com.garralin.atlas.dataset.vector.standalone.runnable

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{CountDownLatch, Future}

import com.garralin.atlas.common.log.LazyLogging

// 任务进度：正在运行、运行完成、运行失败、等待运行、任务总数
case class ProcessInfo(runningTask: Int, finishTask: Int, faildTask: Int, waitTask: Int, totalTask: Int)

/**
 * @Title RunningTaskInfo
 * @Description Runnable类集合封装
 */
class RunningTaskInfo extends LazyLogging {
  /**
   * These fields stay null until setTaskInfo assigns the caller's objects, so the counts read here
   * reflect the tasks' current state.
   */
  private var countDownLatch: CountDownLatch = null
  private var futures: Array[Future[_]] = null
  private var runnables: Array[TransRunnable[_]] = null
  private var errorCount: AtomicInteger = null
  //任务是否完成
  private var finish: Boolean = false

  /**
   * 停止任务
   * @return
   */
  def stopTask(): Boolean = {
    if (futures == null) {
      logger.warn("任务还未完成初始化！")
      return false
    }

    // Passing true to cancel interrupts tasks that are already running.
    futures.foreach(f => {
      f.cancel(true)
    })

    //释放当前阻塞，再由foreach结合cancel做出最终判断
    runnables.foreach(ra => {
      // Only runnables that have not started count the latch down. For example, with 5 runnables
      // of which 2 have started, the latch drops by 3, which releases the wait.
      if (!ra.isStart) {
        countDownLatch.countDown()
      }
    })
    true
  }

  /**
   * 获取任务完成度的状态表
   *
   * @return [正在运行，运行完成，运行失败，等待运行，任务总数]
   */
  def getProcessInfo(): ProcessInfo = {
    if (futures == null || runnables == null || errorCount == null) {
      return ProcessInfo(0, 0, 0, 0, 0)
    }

    // Example: 6 runnables, 4 started, 3 finished and errorCount 1 give (1, 3, 1, 2, 6). The
    // failed count comes from errorCount, not from the runnables.
    ProcessInfo(runnables.count({ ra => ra.isStart && !ra.isFinish }),
      runnables.count({ ra => ra.isFinish }),
      errorCount.get(),
      runnables.length - runnables.count(ra => ra.isStart),
      runnables.length)
  }

  /**
   * 任务是否启动
   * @return
   */
  def isStart(): Boolean = {
    if (futures == null || runnables == null || errorCount == null) {
      return false
    }

    // This stays true once any runnable has started, even after stopTask.
    runnables.exists(ra => {
      ra.isStart
    })
  }

  private[atlas] def setFinish(finish: Boolean): Unit = {
    this.finish = finish
  }
  /**
   * 任务是否结束
   * @return
   */
  def isFinish(): Boolean = {
    finish
  }
}

object RunningTaskInfo {
  def apply(): RunningTaskInfo = new RunningTaskInfo()

  /**
   * All four handles must be set before stopTask or getProcessInfo report real values.
   */
  def setTaskInfo(runningTaskInfo: RunningTaskInfo, futures: Array[Future[_]], runnables: Array[TransRunnable[_]],
                  errorCount: AtomicInteger, countDownLatch: CountDownLatch): RunningTaskInfo = {
    runningTaskInfo.futures = futures
    runningTaskInfo.runnables = runnables
    runningTaskInfo.errorCount = errorCount
    runningTaskInfo.countDownLatch = countDownLatch
    runningTaskInfo
  }
}
