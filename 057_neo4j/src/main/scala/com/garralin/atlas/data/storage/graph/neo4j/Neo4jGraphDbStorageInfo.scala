/*
 * Checks that a Neo4j server is reachable and runs Cypher statements against it over Bolt. The
 * trait's connection check sends a version query through the companion's runQuery. runQuery opens
 * a driver and one session per call, runs each query in array order, and passes each Result to a
 * caller-supplied handler. Any failure inside the session is logged and rethrown as
 * VerificationException, and the session and driver are closed either way.
 */
package com.garralin.atlas.data.storage.graph.neo4j

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.common.error.VerificationException
import com.garralin.atlas.data.storage.graph.common.GraphDbStorageInfo
import org.apache.commons.lang3.exception.ExceptionUtils
import org.neo4j.driver.{AuthTokens, GraphDatabase, Record, Result}

import scala.reflect.ClassTag

trait Neo4jGraphDbStorageInfo extends GraphDbStorageInfo with LazyLogging {

  /**
   * 测试是否能成功链接到数据源
   *
   * @param storageParams 数据源参数
   * @return
   */
  override def isConnected(storageParams: Map[String, String]): Boolean = {
    Neo4jGraphDbStorageInfo.runQuery[Unit](storageParams, Array(
      s"CALL dbms.components() yield versions RETURN versions[0] AS neo4jVersion, apoc.version() as apocVersion"
    ), result => {
      // With no record returned, nothing is logged but the check still succeeds.
      if (result.hasNext) {
        val record: Record = result.next()
        val neo4jVersion = record.get("neo4jVersion").asString()
        val apocVersion = record.get("apocVersion").asString()
        logger.info(s"neo4j版本为:$neo4jVersion , apoc版本为:$apocVersion")
      }
    })

    true
  }

  override def _getStorageName(): String = Neo4jGraphDbStorageInfo.STORAGE_NAME
}

object Neo4jGraphDbStorageInfo extends LazyLogging {
  val STORAGE_DRIVER_CLASS = "org.neo4j.spark.DataSource"
  val STORAGE_NAME = "neo4j"

  val CONNECT_HEAD = "bolt://"

  /**
   * 执行cypher查询
   *
   * @param storageParams 数据源参数
   * @param queries       cypher数组
   * @param resultHandler 查询结果处理函数
   * @return 每条查询的处理结果
   */
  def runQuery[T: ClassTag](storageParams: Map[String, String], queries: Array[String], resultHandler: Result => T): Array[T] = {
    // These lookups and the driver creation sit outside the try, so a missing key throws
    // NoSuchElementException unwrapped.
    val connectionHost = storageParams(GraphDbStorageInfo.GRAPH_CONNECT_HOST)
    val userName = storageParams(GraphDbStorageInfo.GRAPH_USERNAME)
    val password = storageParams(GraphDbStorageInfo.GRAPH_PASSWORD)

    val driver = GraphDatabase.driver(CONNECT_HEAD + connectionHost, AuthTokens.basic(userName, password))

    var session: org.neo4j.driver.Session = null
    try {
      session = driver.session()
      // The ClassTag context bound is what allows allocating Array[T]; slot i holds the handler's
      // value for queries(i).
      val results = new Array[T](queries.length)
      Range(0, queries.length).foreach(queryIndex => {
        val startTime = System.currentTimeMillis()

        logger.info(
          s"""执行查询
             |${queries(queryIndex)}
             |""".stripMargin)
        val result: Result = session.run(queries(queryIndex))
        results(queryIndex) = resultHandler(result)

        val endTime = System.currentTimeMillis()
        logger.info(s"查询耗时: ${endTime - startTime}")
      })
      results
    } catch {
      case e: Throwable =>
        logger.error(ExceptionUtils.getStackTrace(e))
        // Only the root cause's message reaches the caller; the full stack trace goes to the log.
        throw VerificationException(s"Neo4j执行失败:${ExceptionUtils.getRootCauseMessage(e)}")
    } finally {
      // The session stays null if driver.session() threw, so it is only closed when it was opened.
      if (session != null) {
        session.close()
      }
      try {
        driver.close()
      } catch {
        case e: Throwable => // errors on closing the driver are ignored
      }
    }
  }
}
