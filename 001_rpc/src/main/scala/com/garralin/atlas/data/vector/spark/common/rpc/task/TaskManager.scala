/*
 * Tracks which Spark jobs and threads are running under each task id, and runs a background
 * monitor that clears a task's registered data once it has been idle long enough. start and
 * finished bracket every job: start marks the task busy by setting its JobInfo time to -1, and
 * finished stamps the idle time when the last job leaves. TaskMonitor.run polls jobInfos and
 * passes idle tasks to handleDone, which asks isDone and then removes the task, restarts its idle
 * clock or leaves it alone. Changes to jobInfos, jobThreads and JobInfo times are made under
 * jobLock. HTTP status checks happen only if setAtlasUrl ran, via startMonitor, before the monitor
 * loop sees idle tasks.
 */
package com.garralin.atlas.data.vector.spark.common.rpc.task

import java.nio.charset.StandardCharsets
import java.util
import java.util.concurrent.{ConcurrentHashMap, ConcurrentMap, ExecutorService, Executors}
import com.fasterxml.jackson.databind.ObjectMapper
import com.garralin.atlas.common.concurrent.AtlasThread
import com.garralin.atlas.common.config.AtlasSystemProperties._
import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.utils.{InheritableThreadLocalUtils, UUIDUtils}
import com.garralin.atlas.framework.spark.common.listener.AtlasSparkListener
import com.garralin.atlas.dataset.common.manager.DataManager
import com.garralin.atlas.framework.spark.common.SparkRuntime
import com.google.common.util.concurrent.ThreadFactoryBuilder
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.exception.ExceptionUtils
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.{CloseableHttpClient, HttpClients}
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager
import org.apache.http.util.EntityUtils
import org.slf4j.LoggerFactory

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object TaskManager extends LazyLogging {

  /**
   * Shared by start, finished, cancelTask and handleDone, so a job starting or finishing cannot
   * interleave with the monitor's decision to remove its task.
   */
  val jobLock = new java.lang.Object

  val MONITOR_INTERVAL = 2000
  val ESTABLISH_TIMEOUT = 20000
  val SOCKET_TIMEOUT = 40000
  val GET_FROM_POOL_TIMEOUT = 3000
  val POOL_SIZE = 100
  val ATLAS_URL = "atlas.url"
  val TASK_TIMEOUT = "atlas.rpc.spark.task.timeout"

  /**
   * Read once per monitor pass, so setting it false stops the loop only after the current pass and
   * its sleep end.
   */
  var isMonitor = true

  /**
   * currentTime is -1 while any job is running, otherwise the millisecond timestamp at which the
   * task became idle; jobs holds the ids of running jobs.
   */
  case class JobInfo(var currentTime: Long, jobs: util.List[String])

  val jobInfos: ConcurrentMap[String, JobInfo] = new ConcurrentHashMap[String, JobInfo]()

  val jobThreads: ConcurrentMap[String, util.List[Thread]] = new ConcurrentHashMap[String, util.List[Thread]]()

  class TaskMonitor extends Runnable {
    val taskLogger = LoggerFactory.getLogger(TaskManager.getClass)

    /**
     * Compared against differences of System.currentTimeMillis, so it is in milliseconds.
     */
    val taskTimeOut = SystemProperty(TASK_TIMEOUT).toLong.get
    private var atlasUrl: String = null
    private var httpClient: CloseableHttpClient = null
    private var executorService: ExecutorService = null

    /**
     * Result codes of isDone: finished or unknown, lookup failed, and still running.
     */
    private var OK = 1
    private var ERROR = -1
    private var NO = 0

    private val objectMapper = new ObjectMapper()

    /**
     * Matched against the upper-cased State field, so the case of the API's value does not matter.
     */
    private val FINISH_STATES = Array("FINISHED", "STARTUPFAILED", "CANCELLED", "INITIAL")

    /**
     * Until this runs httpClient stays null, and isDone then reports every task as finished.
     */
    def setAtlasUrl(atlasUrl: String): Unit = {
      this.atlasUrl = atlasUrl
      initHttpClient()
      initExecutorService()
    }

    def initExecutorService(): Unit = {
      executorService = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactoryBuilder()
        .setDaemon(true)
        .setNameFormat("Task-Monitor-%d").build())
    }

    def initHttpClient(): Unit = {
      val requestConfig =
        RequestConfig.custom()
          .setConnectTimeout(ESTABLISH_TIMEOUT)
          .setSocketTimeout(SOCKET_TIMEOUT)
          .setConnectionRequestTimeout(GET_FROM_POOL_TIMEOUT)
          .build()
      val connectionManager = new PoolingHttpClientConnectionManager()
      // Allows 500 pooled connections in total and 100 to any single host.
      connectionManager.setMaxTotal(POOL_SIZE * 5)
      connectionManager.setDefaultMaxPerRoute(POOL_SIZE)
      httpClient = HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig).build()
    }

    override def run(): Unit = {
      taskLogger.info("任务监控线程启动!")
      while (isMonitor) {
        val curTime = System.currentTimeMillis()
        val funtures: mutable.Buffer[scala.concurrent.Future[Unit]] = new ArrayBuffer[scala.concurrent.Future[Unit]]()

        jobInfos.forEach((taskId: String, jobInfo: JobInfo) => {
          // Only idle tasks are examined; -1 means a job is running, and a task with a null or
          // empty job list is treated as idle.
          if ((jobInfo.jobs == null || jobInfo.jobs.isEmpty) && jobInfo.currentTime != -1) {
            if (httpClient != null) {
              // With a client, a task is checked after a tenth of the timeout; for example,
              // taskTimeOut 600000 means a check after 60000 ms of idleness.
              if ((System.currentTimeMillis() - jobInfo.currentTime) > (taskTimeOut / 10.0)) {
                // Runs on Scala's global execution context, so several tasks' HTTP checks can run
                // at once.
                val future = Future {
                  handleDone(taskId, jobInfo)
                }
                future.onComplete {
                  case Success(value) => Unit
                  case Failure(exception) => taskLogger.error("执行http方法出错:" + ExceptionUtils.getRootCauseMessage(exception))
                }
                funtures.append(future)
                Thread.sleep(10)
              }
            }
            else {
              // Without a client, the full timeout must pass, and handleDone then always removes
              // the task because isDone returns OK.
              if ((System.currentTimeMillis() - jobInfo.currentTime) > taskTimeOut) {
                handleDone(taskId, jobInfo)
              }
            }
          }
        })
        if (funtures.nonEmpty) {
          // Waits for every check launched in this pass, so two passes never query the same task
          // at the same time.
          while (funtures.exists(!_.isCompleted)) {
            Thread.sleep(200)
          }
        }

        // Keeps a roughly 2000 ms cadence with a 1000 ms floor; for example, a pass taking 300 ms
        // sleeps 1700 ms, and one taking 1500 ms sleeps 1000 ms.
        var interval = MONITOR_INTERVAL - (System.currentTimeMillis() - curTime)
        if (interval < 1e3) {
          interval = 1e3.toLong
        }
        Thread.sleep(interval)
      }
      taskLogger.info("任务监控线程关闭!")
    }

    def handleDone(taskId: String, jobInfo: JobInfo): Unit = {
      // The idle timestamp is captured before the slow HTTP call so stillIdle can detect any start
      // or finish that happened during it.
      val idleSince = jobInfo.currentTime
      val nTaskId = getRawTask(taskId)
      val iDone = isDone(nTaskId)
      if (iDone == OK) {
        jobLock.synchronized {
          // Removes only if no job began and no new idle time was stamped since the snapshot.
          if (stillIdle(jobInfo, idleSince)) {
            taskLogger.info(s"移除任务 ${taskId} 相关数据!")
            remove(taskId)
          }
        }
      }
      else if (iDone == ERROR) {
        // A task whose status cannot be read is kept until it has been idle for twenty times the
        // timeout.
        if ((System.currentTimeMillis() - jobInfo.currentTime) > taskTimeOut * 20) {
          jobLock.synchronized {
            if (stillIdle(jobInfo, idleSince)) {
              taskLogger.info(s"无法获取任务 ${taskId} 状态，超过${taskTimeOut * 20}秒，相关数据删除!")
              remove(taskId)
            }
          }
        }
      }
      else if (iDone == NO) {
        jobLock.synchronized {
          if (stillIdle(jobInfo, idleSince))
            // A running remote task restarts the idle clock, so its next check waits another tenth
            // of the timeout.
            jobInfo.currentTime = System.currentTimeMillis()
        }
      }
    }

    private def stillIdle(jobInfo: JobInfo, idleSince: Long): Boolean =
      (jobInfo.jobs == null || jobInfo.jobs.isEmpty) && jobInfo.currentTime == idleSince

    def isDone(taskId: String): Int = {
      if (httpClient == null)
        return OK

      // The id passed here has been hyphenated by getRawTask.
      val taskApi = s"${atlasUrl}/atlas/task/get?thin=true&id=${taskId}"
      taskLogger.info("请求Atlas查询任务Api:" + taskApi)
      try {
        val response = httpClient.execute(new HttpGet(taskApi))
        if (response.getStatusLine.getStatusCode == 200) {
          val responseString = EntityUtils.toString(response.getEntity, StandardCharsets.UTF_8.toString)
          //获取任务状态
          val resultMap = objectMapper.readValue(responseString, classOf[util.Map[String, Object]])

          if (resultMap.containsKey("State")) {
            if (FINISH_STATES.contains(resultMap.get("State").toString.toUpperCase))
              return OK
            return NO
          }
          else if (StringUtils.contains(responseString, "未找到任务"))
            return OK
          else
            taskLogger.error(s"请求:$taskApi, 响应内容不包含任务状态:$responseString")
        }
        else {
          taskLogger.error(s"请求:$taskApi, 失败, 响应代码:${response.getStatusLine.getStatusCode}")
          // Reading or consuming the entity returns the connection to the pool.
          EntityUtils.consume(response.getEntity)
        }
      } catch {
        case t: Throwable =>
          taskLogger.error(s"请求:$taskApi, 失败:${ExceptionUtils.getStackTrace(t)}")
      }
      // Reached for non-200 responses, bodies without a recognisable state, and any exception.
      ERROR
    }
  }

  val taskMonitor = new TaskMonitor()

  def startMonitor(envParams: Map[String, String]): Unit = {
    // The URL is applied only when it is present and not blank; otherwise the monitor uses the
    // timeout-only path.
    if (envParams.contains(ATLAS_URL) && StringUtils.isNotBlank(envParams(ATLAS_URL))) {
      taskMonitor.setAtlasUrl(envParams(ATLAS_URL))
    }

    // Started as a non-daemon thread, so it keeps the JVM alive until isMonitor is false.
    AtlasThread.start(taskMonitor, "TaskMonitor", isDaemon = false)
  }

  def getRawTask(taskId: String): String = {
    // Ids longer than 24 characters get hyphens at 8, 13, 18 and 23; a 32-character id becomes the
    // 8-4-4-4-12 form.
    if (taskId.length > 24) {
      val sb = new StringBuilder(taskId)
      sb.insert(8, "-").insert(13, "-").insert(18, "-").insert(23, "-").toString()
    }
    else
      taskId
  }

  def start(jobId: String, taskId: String, currentThread: Thread): String = {
    // The Spark local property is set even when taskId is blank.
    SparkRuntime.setLocalProperty(InheritableThreadLocalUtils.ATLAS_TASK_ID, taskId)
    jobLock.synchronized {
      if (StringUtils.isNotBlank(taskId)) {
        val threadArrays = if (!jobThreads.containsKey(taskId)) {
          val list = new util.ArrayList[Thread]()
          jobThreads.put(taskId, list)
          list
        }
        else
          jobThreads.get(taskId)

        threadArrays.add(currentThread)

        val jobInfo: JobInfo = if (!jobInfos.containsKey(taskId)) {
          val info = TaskManager.JobInfo(-1, new util.ArrayList[String]())
          jobInfos.put(taskId, info)
          info
        }
        else
          jobInfos.get(taskId)

        // Resetting an existing task to -1 marks it busy again, so the monitor skips it.
        jobInfo.currentTime = -1
        var nJobId = jobId
        if (StringUtils.isBlank(jobId))
          // A blank jobId is replaced by a generated UUID; callers must pass the returned id to
          // finished.
          nJobId = UUIDUtils.getUUID

        jobInfo.jobs.add(nJobId)
        nJobId
      }
      else
        // A blank taskId is not tracked and its jobId is returned unchanged.
        jobId
    }
  }

  def finished(jobId: String, taskId: String, thread: Thread): Unit = {
    jobLock.synchronized {
      if (StringUtils.isNotBlank(taskId)) {
        val jobInfo = jobInfos.get(taskId)
        // An unknown taskId makes jobInfo null; the resulting exception is swallowed.
        try {
          jobInfo.jobs.remove(jobId)
          if (jobInfo.jobs.isEmpty)
            jobInfo.currentTime = System.currentTimeMillis()
        } catch {
          case _: Throwable =>
        }

        val jobThreadList = jobThreads.get(taskId)
        // Try absorbs a null thread list; the key is dropped once its last thread leaves.
        Try(jobThreadList.remove(thread))
        if (jobThreadList != null && jobThreadList.isEmpty) {
          jobThreads.remove(taskId)
        }
      }
    }
  }

  def success(jobId: String, taskId: String, thread: Thread): Unit = {
    finished(jobId, taskId, thread)
  }

  def failed(jobId: String, taskId: String, thread: Thread): Unit = {
    finished(jobId, taskId, thread)
  }

  def cancelTask(taskId: String): Unit = {
    //1.停止运行中的taskId相关的线程
    logger.info("cancel: 1.停止运行中的taskId相关的线程")
    jobLock.synchronized {
      if (StringUtils.isNotBlank(taskId)) {
        if (jobThreads.containsKey(taskId)) {
          // Every registered thread is interrupted and the entry is dropped, so later finished
          // calls find no list.
          jobThreads.get(taskId).forEach((thread: Thread) => {
            Try(thread.interrupt())
          })
          jobThreads.remove(taskId)
        }
      }
    }

    //2.改变记录的job运行状态
    logger.info("cancel: 2.改变记录的job运行状态")
    jobLock.synchronized {
      if (StringUtils.isNotBlank(taskId)) {
        val jobInfo = jobInfos.get(taskId)
        try {
          jobInfo.jobs.removeAll(jobInfo.jobs)
          // Clearing the jobs and stamping the time makes the monitor treat the task as idle and
          // later remove its JobInfo.
          jobInfo.currentTime = System.currentTimeMillis()
        } catch {
          case _: Throwable =>
        }
      }
    }

    //3.停止运行中的sparkjob
    logger.info("cancel: 3.停止运行中的sparkjob")
    // Runs outside jobLock, after local state has been cleared.
    AtlasSparkListener.cancelAtlasTask(taskId)

    //4.删除任务相关数据
    logger.info("cancel: 4.删除任务相关数据")
    Try {
      DataManager.unregister(Some(Map(DataManager.IDENTITY_SUFFIX -> taskId)))
    }
  }

  def remove(taskId: String): Unit = {
    try {
      DataManager.unregister(Some(Map(DataManager.IDENTITY_SUFFIX -> taskId)))
    } finally {
      Try(jobInfos.remove(taskId))
      // JobManager is keyed by the hyphenated form of the id.
      Try(JobManager.remove(getRawTask(taskId)))
    }
  }
}
