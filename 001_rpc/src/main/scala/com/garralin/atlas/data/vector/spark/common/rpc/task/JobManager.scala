/*
 * Keeps, per raw task id, the job ids started under it, and the latest response string for each
 * job id, in two shared concurrent maps. startJob registers a raw task before remove can clear it,
 * finishJob overwrites a response, and remove drops a task's jobs and responses.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.task

import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap}

/**
 * job信息管理
 */
object JobManager {
  val YES = "yes"
  val NO = "no"

  val rawTaskJobMap:ConcurrentMap[String, java.util.List[String]] =
    new ConcurrentHashMap[String, java.util.List[String]]()
  val jobResponseMap:ConcurrentMap[String, String] = new ConcurrentHashMap[String, String]()

  //1.对job分门别类，不重复的任务才启动
  //2.正在执行的任务，都缓存结果
  //3.如果任务已经结束，结果没有人来取，清理机制
  def startJob(rawTaskId:String, jobId:String, responseInfo:String):String={
    // Checked again inside the lock so two concurrent callers cannot each put a fresh list and
    // lose jobs.
    if(!rawTaskJobMap.containsKey(rawTaskId)){
      this.synchronized{
        if(!rawTaskJobMap.containsKey(rawTaskId))
          rawTaskJobMap.put(rawTaskId, new java.util.ArrayList[String]())
      }
    }
    val jobList = rawTaskJobMap.get(rawTaskId)
    jobList.synchronized {
    val existJobIndex = jobList.indexOf(jobId)
    // Only an unlisted job id is added; a repeat returns NO and keeps its stored response.
    if(-1 == existJobIndex){
      jobList.add(jobId)
      jobResponseMap.put(jobId, responseInfo)
      return YES
    }
    }
    NO
  }

  def finishJob(rawTaskId:String, jobId:String, responseInfo:String):Unit={
    jobResponseMap.put(jobId, responseInfo)
  }

  def getJobResponse(jobId:String):String = {
    jobResponseMap.getOrDefault(jobId, "")
  }

  def remove(rawTaskId:String): Unit ={
    val jobList = rawTaskJobMap.get(rawTaskId)
    jobList.synchronized {
    jobList.forEach(jobId=>{
      //结果要判断是否被取走了
      if(jobResponseMap.containsKey(jobId))
        jobResponseMap.remove(jobId)
    })
    //任务id要删除
    rawTaskJobMap.remove(rawTaskId)
    }
  }
}
