/*
 * Mutable holder pairing a list of running job ids with a list of all job ids.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.task

case class JobInfo(var runningJobs:java.util.List[String],var allJobs:java.util.List[String])
