/*
 * Immutable record tying a Spark job's id and stage ids to atlasTaskId.
 */
package com.garralin.atlas.framework.spark.common.listener

case class JobStageInfo(jobId:Int, stageIds:Seq[Int], atlasTaskId:String)
