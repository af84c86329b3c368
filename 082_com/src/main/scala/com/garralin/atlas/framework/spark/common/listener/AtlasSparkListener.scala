package com.garralin.atlas.framework.spark.common.listener

import java.util.concurrent.{ConcurrentHashMap, CopyOnWriteArrayList}

import com.garralin.atlas.common.cache.AtlasDistributedCache
import com.garralin.atlas.common.utils.{InheritableThreadLocalUtils, LogUtils}
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.scheduler.{SparkListener, SparkListenerJobEnd, SparkListenerJobStart}

import scala.collection.JavaConverters._

class AtlasSparkListener extends SparkListener{
  override def onJobStart(jobStart: SparkListenerJobStart): Unit = {
    AtlasSparkListener.runningJobList.add(jobStart.jobId)
    // The task id comes from the local property the task's thread set before running the job; each
    // stage id maps to it in the "log" cache, where executors' log lines look it up.
    Option(jobStart.properties).flatMap(p => Option(p.getProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID)))
      .foreach { taskId =>
        AtlasSparkListener.runningTaskJobs.put(jobStart.jobId, taskId)
        AtlasSparkListener.runningJobStages.put(jobStart.jobId, JobStageInfo(jobStart.jobId, jobStart.stageIds, taskId))
        jobStart.stageIds.foreach(stageId => AtlasDistributedCache.setCache(LogUtils.DISTRIBUTED_NAME, stageId.toString, Some(taskId)))
      }
  }

  override def onJobEnd(jobEnd: SparkListenerJobEnd): Unit = {
    // Find the position first: remove with an Int argument removes by index, not by matching the
    // job id.
    val runningIndex = AtlasSparkListener.runningJobList.indexOf(jobEnd.jobId)
    AtlasSparkListener.runningJobList.remove(runningIndex)
    AtlasSparkListener.runningTaskJobs.remove(jobEnd.jobId)
    Option(AtlasSparkListener.runningJobStages.remove(jobEnd.jobId))
      .foreach(_.stageIds.foreach(stageId => AtlasDistributedCache.removeCache(LogUtils.DISTRIBUTED_NAME, stageId.toString)))

    AtlasSparkListener.completedJobList.add(jobEnd.jobId)
  }
}

/**
 * Shared by every listener instance; copy-on-write lists allow reads during concurrent updates.
 */
object AtlasSparkListener{
  val runningJobList = new CopyOnWriteArrayList[Int]()
  val completedJobList = new CopyOnWriteArrayList[Int]()
  /**
   * Running job id -> the atlas task id it runs for.
   */
  val runningTaskJobs = new ConcurrentHashMap[Int, String]()
  /**
   * Running job id -> its stage ids, whose "log" cache entries are dropped when the job ends.
   */
  val runningJobStages = new ConcurrentHashMap[Int, JobStageInfo]()

  /**
   * Cancels every running Spark job of the atlas task.
   */
  def cancelAtlasTask(taskId: String): Unit = {
    runningTaskJobs.asScala.collect { case (jobId, id) if id == taskId => jobId }
      .foreach(jobId => SparkRuntime.getSparkContext.cancelJob(jobId))
  }
}
