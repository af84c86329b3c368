/*
 * Keeps one shared HBase Connection per data source id, with a reference count of its current
 * users. getConnection starts the daemon monitor thread on first use, creates the connection on
 * the first request for an id, and increments the count. removeConnection decrements it. Every
 * idle period, the monitor closes and drops each connection whose count is zero. While a close is
 * running, new callers of getConnection wait on the clear lock's condition.
 */
package com.garralin.atlas.data.storage.nosql.hbase

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

import com.garralin.atlas.common.config.AtlasSystemProperties
import com.garralin.atlas.common.error.ParamException
import com.garralin.atlas.common.log.LazyLogging
import org.apache.hadoop.hbase.client.{Admin, Connection, Table}

case class HbaseConnectionStub(var conn: Connection, var admin: Admin, var metaTable: Table)

object HbaseConnectionStub extends LazyLogging {
  /**
   * Each value pairs a user count with its connection. The count rises in getConnection and falls
   * in removeConnection, and the monitor only closes pairs whose count is zero.
   */
  val connectionPool: java.util.Map[String, (AtomicInteger, Connection)] = new java.util.concurrent.ConcurrentHashMap[String, (AtomicInteger, Connection)]()
  //startMonitor
  val HBASE_MONITOR = new HbaseMonitor
  val MONITOR_THREAD = new Thread(HBASE_MONITOR,"hbaseMonitor")
  var MONITOR_IS_START = false

  val CLEAR_LOCK = new ReentrantLock()
  var CLEAR_CONDITION = CLEAR_LOCK.newCondition()
  var CLEAR_RUNNING = false

  val HBASE_MONITOR_INTERVAL = 1000L

  val HBASE_IDE_MS = "atlas.data.vector.hbase.monitor.idle.ms"
  /**
   * With the default of 1800000, the monitor sleeps 30 minutes between sweeps. Any value under
   * 1000 makes object initialization fail with ParamException.
   */
  val DEFAULT_IDE_MS: Long = new AtlasSystemProperties.SystemProperty(HBASE_IDE_MS,"1800000").toLong.get
  if(DEFAULT_IDE_MS < HBASE_MONITOR_INTERVAL) {
    val message = s"设置的hbase连接空间超时时间配置项${HBASE_IDE_MS}必须大于1000"
    throw ParamException(message)
  }

  /**
   * Creation happens only once per id, under the object lock. Two calls for "a" invoke
   * createConnection once and leave the count at 2.
   */
  def getConnection(dataSourceId: String, createConnection: () => Connection): Connection = {
    checkHbaseMonitor()

    synchronized {
      if (!connectionPool.containsKey(dataSourceId)) {
        connectionPool.put(dataSourceId,
          (new AtomicInteger(0), createConnection()))

        logger.info(s"创建Hbase数据连接池 ${dataSourceId}")
      }

      val currentValue = connectionPool.get(dataSourceId)._1.incrementAndGet()
      logger.info(s"Hbase数据连接池 ${dataSourceId} 支持的线程数量 ${currentValue}")

      connectionPool.get(dataSourceId)._2
    }
  }

  /**
   * If the monitor is clearing, this blocks until CLEAR_RUNNING is false. An interrupt re-sets the
   * thread's flag and returns without waiting further.
   */
  def checkHbaseMonitor(): Unit = {
    if(!MONITOR_IS_START){
      synchronized {
        if (!MONITOR_IS_START) {
          logger.info(s"启动hbase连接池监控任务")
          MONITOR_THREAD.setDaemon(true)
          MONITOR_THREAD.start()
          MONITOR_IS_START = true
        }
      }
    }

    if(CLEAR_RUNNING){
      CLEAR_LOCK.lock()
      logger.info(s"等待Hbase连接池清理进程!")
      try {
        while (CLEAR_RUNNING){
          CLEAR_CONDITION.await()
        }
      } catch {
        case e: InterruptedException =>
          e.printStackTrace()
          Thread.currentThread().interrupt()
      } finally {
        logger.info("唤醒Hbase等待进程!")
        CLEAR_LOCK.unlock()
      }
    }
  }

  /**
   * An unknown id is ignored. A count reaching zero leaves the connection open until the next
   * monitor sweep.
   */
  def removeConnection(dataSourceId: String): Unit = {
    if (connectionPool.containsKey(dataSourceId)) {
      val currentValue = connectionPool.get(dataSourceId)._1.decrementAndGet()
      logger.info(s"hbase连接池 ${dataSourceId} 支持的线程数量 ${currentValue}")
    }
  }

  class HbaseMonitor extends Runnable {
    override def run(): Unit = {
      while (true) {
        Thread.sleep(DEFAULT_IDE_MS)

        // Iterates over an array copy of the keys, so the map can change during the sweep.
        val keyIterator = connectionPool.keySet().toArray.iterator

        while (keyIterator.hasNext){
          val key = keyIterator.next()
          if(connectionPool.containsKey(key)){
            val (counter, dataSource) = connectionPool.get(key)
            // Uses the object lock that getConnection holds, so no caller can increment between
            // the zero check and the removal. The two-argument remove only succeeds if that exact
            // pair is still mapped.
            if(HbaseConnectionStub.synchronized { counter.get() == 0 && connectionPool.remove(key, (counter, dataSource)) }){
              CLEAR_RUNNING = true
              CLEAR_LOCK.lock()
              try {
                dataSource.close()
              } catch {
                case e: Exception =>
                  e.printStackTrace()
              }finally {
                CLEAR_RUNNING = false
                CLEAR_CONDITION.signalAll()
                CLEAR_LOCK.unlock()
              }
            }
          }
        }
      }
    }
  }
}
