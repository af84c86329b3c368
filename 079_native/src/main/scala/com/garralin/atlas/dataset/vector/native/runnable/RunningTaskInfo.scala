/*
 * Tracks a batch of write tasks through their futures, the WriteRunnable objects that report start
 * and finish flags, and a shared error counter. An instance may be created empty and filled later
 * through setTaskInfo, or filled at once by the three-argument apply. Until all three references
 * are set, progress queries report zeros or false.
 */
package com.garralin.atlas.dataset.vector.native.runnable

import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

import com.garralin.atlas.common.log.LazyLogging

case class ProcessInfo(runningTask:Int, finishTask:Int, faildTask:Int, waitTask:Int, totalTask:Int)

/**
 * 任务信息
 */
class RunningTaskInfo extends LazyLogging{
  private var futures: Array[Future[_]] = null
  private var runnables: Array[WriteRunnable[_]] = null
  private var errorCount:AtomicInteger = null

  /**
   * 停止任务
   * @return
   */
  def stopTask():Boolean = {
    if(futures == null){
      logger.warn("任务还未完成初始化！")
      false
    }else{
      futures.foreach(future =>{
        // Passing true interrupts tasks already running, and the method returns true whatever each
        // cancel reports.
        future.cancel(true)
      })
      true
    }
  }

  /**
   * 获取处理信息
   * @return
   */
  def getProcessInfo():ProcessInfo = {
    if(futures == null ||runnables == null || errorCount == null){
      return ProcessInfo(0, 0, 0, 0, 0)
    }

    // With 5 runnables of which 3 started and 1 finished, this gives running 2, finished 1,
    // waiting 2 and total 5; the failed count comes from the shared counter, not the runnables.
    ProcessInfo(runnables.count(ra => ra.isStart && !ra.isFinish),
    runnables.count(_.isFinish),
    errorCount.get(),
    runnables.length - runnables.count(_.isStart),
    runnables.length)
  }

  /**
   * 是否开始
   * @return
   */
  def isStart():Boolean = {
    if(futures == null ||runnables == null || errorCount == null){
      return false
    }

    runnables.exists(_.isStart)
  }

  /**
   * 是否完成
   * @return
   */
  def isFinish():Boolean = {
    if(futures == null ||runnables == null || errorCount == null){
      return false
    }

    // An empty runnables array makes forall true, so such a batch counts as finished.
    runnables.forall(_.isFinish)
  }
}

object RunningTaskInfo {
  def apply(): RunningTaskInfo = new RunningTaskInfo()

  def apply(futures: Array[Future[_]],
            runnables: Array[WriteRunnable[_]], errorCount:AtomicInteger): RunningTaskInfo = {
    val runningTaskInfo = new RunningTaskInfo()
    runningTaskInfo.futures = futures
    runningTaskInfo.runnables = runnables
    runningTaskInfo.errorCount = errorCount
    runningTaskInfo
  }

  def setTaskInfo(runningTaskInfo: RunningTaskInfo,futures: Array[Future[_]],
                  runnables: Array[WriteRunnable[_]], errorCount:AtomicInteger):RunningTaskInfo = {
    runningTaskInfo.futures = futures
    runningTaskInfo.runnables = runnables
    runningTaskInfo.errorCount = errorCount

    runningTaskInfo
  }
}
