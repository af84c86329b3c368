/*
 * Counts failed logins per IP in memory and blocks an IP for five minutes once it reaches five
 * failures. Counts and block expiry times live in two static concurrent maps shared by all
 * callers. Reaching the limit removes the counter and writes an expiry time. isDisable clears
 * expired entries when it reads them, and both tryRemain and validTime depend on that. ipAddress
 * derives the client address from the current Sa-Token request.
 */
package com.garralin.atlas.satoken.core.util;

import cn.dev33.satoken.context.SaHolder;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.catalina.connector.RequestFacade;

public class IpBlacklistUtil {

    private static final Map<String, Integer> IP_ERROR_COUNT_MAP = new ConcurrentHashMap<>();
    private static final Map<String, Long> BLACKLIST_EXPIRE_MAP = new ConcurrentHashMap<>();

    private static final int LOGIN_ERROR_MAX_COUNT = 5;
    private static final int DISABLE_MILLIS = 300000;

    public static void onLoginError(String ip){
        // compute runs atomically per key. The fifth failure (count 4 plus 1) blocks the IP and
        // returns null, which removes the counter so counting restarts at zero.
        IP_ERROR_COUNT_MAP.compute(ip, (key, count) -> {
            int errorCount = (count == null ? 0 : count) + 1;
            if (errorCount >= LOGIN_ERROR_MAX_COUNT){
                disable(ip);
                return null;
            }else{
                return errorCount;
            }
        });
    }

    public static void clear(String ip){
        IP_ERROR_COUNT_MAP.remove(ip);
        BLACKLIST_EXPIRE_MAP.remove(ip);
    }

    public static int tryRemain(String ip){
        if (isDisable(ip)){
            return 0;
        }
        // With no failures this returns 5; after three failures it returns 2.
        return LOGIN_ERROR_MAX_COUNT - IP_ERROR_COUNT_MAP.getOrDefault(ip, 0);
    }

    public static void disable(String ip){
        BLACKLIST_EXPIRE_MAP.put(ip, System.currentTimeMillis() + DISABLE_MILLIS);
    }

    public static boolean isDisable(String ip){
        Long expire = BLACKLIST_EXPIRE_MAP.get(ip);
        if (expire == null){
            return false;
        }

        if (expire < System.currentTimeMillis()) {
            BLACKLIST_EXPIRE_MAP.remove(ip);
            return false;
        }else{
            return true;
        }
    }

    public static Date validTime(String ip){
        if (!isDisable(ip)){
            // When the IP is not blocked, the current time is returned, meaning it may retry now.
            return new Date();
        }else{
            return new Date(BLACKLIST_EXPIRE_MAP.get(ip));
        }
    }

    public static String ipAddress(){
        Object source = SaHolder.getRequest().getSource();
        String remoteAddr = "unknown";
        if (source instanceof RequestFacade){
            remoteAddr = ((RequestFacade) source).getRemoteAddr();
        }else if (source instanceof org.springframework.http.server.reactive.ServerHttpRequest){
            InetSocketAddress remoteAddress = ((org.springframework.http.server.reactive.ServerHttpRequest) source).getRemoteAddress();
            if (remoteAddress != null) {
                remoteAddr = remoteAddress.getHostString();
            }
        }
        if("0:0:0:0:0:0:0:1".equals(remoteAddr)){
            remoteAddr = "127.0.0.1";
        }
        return remoteAddr;
    }
}
