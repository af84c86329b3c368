package com.garralin.atlas.framework.spark.common.listener

import java.util.concurrent.{ConcurrentHashMap, CopyOnWriteArrayList}

import com.garralin.atlas.common.utils.InheritableThreadLocalUtils
import com.garralin.atlas.framework.spark.common.SparkRuntime
import org.apache.spark.scheduler.{SparkListener, SparkListenerJobEnd, SparkListenerJobStart}

import scala.collection.JavaConverters._

class AtlasSparkListener extends SparkListener{
  override def onJobStart(jobStart: SparkListenerJobStart): Unit = {
    AtlasSparkListener.runningJobList.add(jobStart.jobId)
    // The task id comes from the local property the task's thread set before running the job.
    Option(jobStart.properties).flatMap(p => Option(p.getProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID)))
      .foreach(taskId => AtlasSparkListener.runningTaskJobs.put(jobStart.jobId, taskId))
  }

  override def onJobEnd(jobEnd: SparkListenerJobEnd): Unit = {
    // Find the position first: remove with an Int argument removes by index, not by matching the
    // job id.
    val runningIndex = AtlasSparkListener.runningJobList.indexOf(jobEnd.jobId)
    AtlasSparkListener.runningJobList.remove(runningIndex)
    AtlasSparkListener.runningTaskJobs.remove(jobEnd.jobId)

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
   * Cancels every running Spark job of the atlas task.
   */
  def cancelAtlasTask(taskId: String): Unit = {
    runningTaskJobs.asScala.collect { case (jobId, id) if id == taskId => jobId }
      .foreach(jobId => SparkRuntime.getSparkContext.cancelJob(jobId))
  }
}
