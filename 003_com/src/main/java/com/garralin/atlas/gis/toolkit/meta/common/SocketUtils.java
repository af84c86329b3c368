/*
 * Checks that a TCP endpoint accepts connections. It retries a fixed number of times and throws
 * AtlasDataStoreException if every attempt fails.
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
     * 判断ip和端口号是否可连接
     */
    public static void connectIpAndPort(String ip, Integer port, int timeout, int retry){
        SocketAddress socketAddress = new InetSocketAddress(ip, port);
        int nRetry = retry;
        boolean isConnected = false;
        // Makes retry + 1 attempts in total, with no pause between them. With retry = 2, attempts
        // run while nRetry is 2, 1 and 0. Any Throwable, including a timeout, counts as a failed
        // attempt. The timeout is the connect timeout in milliseconds, applied to each attempt.
        while (nRetry >= 0){
            try (Socket socket = new Socket()) {
                socket.connect(socketAddress, timeout);
                isConnected = true;
                break;
            } catch (Throwable e) {
                log.warn("无法连接到 - " + ip + ":" + port + ", 重试次数:" + nRetry);
                nRetry--;
            }
        }

        if(!isConnected){
            throw new AtlasDataStoreException("无法连接到 - " + ip + ":" + port);
        }
    }
}
