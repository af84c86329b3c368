package com.garralin.atlas.framework.spark.common.listener

import java.util.concurrent.CopyOnWriteArrayList

import org.apache.spark.scheduler.{SparkListener, SparkListenerJobEnd, SparkListenerJobStart}

class AtlasSparkListener extends SparkListener{
  override def onJobStart(jobStart: SparkListenerJobStart): Unit = {
    AtlasSparkListener.runningJobList.add(jobStart.jobId)
  }

  override def onJobEnd(jobEnd: SparkListenerJobEnd): Unit = {
    // Find the position first: remove with an Int argument removes by index, not by matching the
    // job id.
    val runningIndex = AtlasSparkListener.runningJobList.indexOf(jobEnd.jobId)
    AtlasSparkListener.runningJobList.remove(runningIndex)

    AtlasSparkListener.completedJobList.add(jobEnd.jobId)
  }
}

/**
 * Shared by every listener instance; copy-on-write lists allow reads during concurrent updates.
 */
object AtlasSparkListener{
  val runningJobList = new CopyOnWriteArrayList[Int]()
  val completedJobList = new CopyOnWriteArrayList[Int]()
}
