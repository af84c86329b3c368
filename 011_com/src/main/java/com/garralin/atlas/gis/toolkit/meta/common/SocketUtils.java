/*
 * Checks that a host and port accept TCP connections by opening and immediately closing a socket,
 * retrying on any failure and throwing the data-source exception once every attempt has failed.
 */
package com.garralin.atlas.gis.toolkit.meta.common;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketUtils {

  private static Logger log = LoggerFactory.getLogger(SocketUtils.class);

  /**
   * 通过 host 和 port 来判断是否可以连接到服务器，无法连接时抛出异常
   *
   * @param ip 地址
   * @param port 端口号
   * @param connTimeout 超时时间，单位为毫秒
   * @param retry 重试次数
   */
  public static void connectIpAndPort(String ip, Integer port, int connTimeout, int retry) {
    SocketAddress socketAddress = new InetSocketAddress(ip, port);
    int nRetry = retry;
    boolean isConnected = false;
    // Counts down from retry to 0 inclusive, so retry 2 gives three attempts.
    while (nRetry >= 0) {
      try {
        try (Socket socket = new Socket()) {
          socket.connect(socketAddress, connTimeout);
          isConnected = true;
        }
        // Reached only after a successful connect and the socket's close, so no further attempts
        // are made.
        break;
      } catch (Throwable e) {
        log.warn("无法连接到 - " + ip + ":" + port + ", 重试次数:" + nRetry);
        nRetry--;
      }
    }
    if (!isConnected) {
      throw new AtlasDataStoreException("无法连接到 - " + ip + ":" + port);
    }
  }
}
