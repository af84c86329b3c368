/*
 * Checks whether a TCP connection to a host and port succeeds within a timeout given in
 * milliseconds, and logs the outcome.
 */
package com.garralin.atlas.common.utils

import java.net.{InetSocketAddress, Socket}

import com.garralin.atlas.common.log.LazyLogging
import org.apache.commons.lang3.exception.ExceptionUtils

object NetUtils extends LazyLogging{

  /**
   * 通过ip地址和端口测试是否能telnet通
   *
   * @param host    IP地址
   * @param port    端口
   * @param timeout 毫秒
   * @return
   */
  def testIpAndPort(host: String, port: Int, timeout: Int): Boolean = {
    val socket = new Socket()
    var status = false
    try {
      socket.connect(new InetSocketAddress(host, port), timeout)
      logger.info("连接成功!")
      status = true
    } catch {
      // Any failure, including an unresolved host or a timeout, is logged as a stack trace and
      // returns false instead of propagating.
      case ex:Throwable =>
        logger.error(ExceptionUtils.getStackTrace(ex))
        status = false
    } finally {
      try {
        socket.close()
      } catch {
        case _: Throwable =>
      }
    }
    status
  }
}
