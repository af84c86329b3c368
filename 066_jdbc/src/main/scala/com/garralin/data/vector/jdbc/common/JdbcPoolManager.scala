package com.garralin.data.vector.jdbc.common

import com.garralin.atlas.common.log.LazyLogging
import javax.sql.DataSource

import scala.collection.mutable

/**
 * 连接池注册表: 按数据源id共享连接池, 引用计数归零时关闭连接池
 */
object JdbcPoolManager extends LazyLogging {

  private val pools = new mutable.HashMap[String, (DataSource, Int)]()

  /**
   * The registered pool of the id (one more user); dataSource is only built when the id has none.
   */
  def getDataSource(id: String, dataSource: => DataSource): DataSource = pools.synchronized {
    val (ds, users) = pools.getOrElse(id, (dataSource, 0))
    pools.put(id, (ds, users + 1))
    ds
  }

  /**
   * One user less; the last one closes the pool.
   */
  def removeDataSource(id: String): Unit = pools.synchronized {
    pools.get(id).foreach { case (ds, users) =>
      if (users > 1) {
        pools.put(id, (ds, users - 1))
      } else {
        pools.remove(id)
        ds match {
          case closeable: AutoCloseable =>
            try closeable.close() catch {
              case t: Throwable => logger.warn(s"关闭连接池失败:$id", t)
            }
          case _ =>
        }
      }
    }
  }
}
