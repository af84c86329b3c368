/*
 * Tracks failed logins per IP in in-memory maps and bans an IP for five minutes after repeated
 * failures. onLoginError counts failures, and on the fifth it records a ban expiry and drops the
 * count, so counting restarts after the ban. isDisable, tryRemain and validTime check the ban and
 * drop it once expired. clear resets both maps, and ipAddress resolves the caller's IP from the
 * current Sa-Token request.
 */
package com.garralin.atlas.satoken.util;

import cn.dev33.satoken.context.SaHolder;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.catalina.connector.RequestFacade;
import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * 记录登录失败IP，异常IP进行黑名单禁用
 */
public class IpBlacklistUtil {
    /**
     * Failure count per IP, held from the first failure until the ban or clear.
     */
    private static final Map<String, Integer> IP_ERROR_COUNT_MAP = new ConcurrentHashMap<>();
    /**
     * Ban expiry per IP, in epoch milliseconds.
     */
    private static final Map<String, Long> BLACKLIST_EXPIRE_MAP = new ConcurrentHashMap<>();

    /**
     * 最大尝试登录次数
     */
    private static final int LOGIN_ERROR_MAX_COUNT = 5;

    /**
     * 禁用时间(毫秒值)
     */
    private static final int DISABLE_MILLIS = 5 * 60 * 1000;

    /**
     * 登录失败时记录ip，超出尝试次数进行黑名单禁用
     *
     * @param ip ip
     */
    public static void onLoginError(String ip) {
        // compute updates each key atomically, and returning null removes the entry. Failures one
        // to four store 1 to 4; the fifth reaches 5, calls disable and clears the count.
        IP_ERROR_COUNT_MAP.compute(ip, (key, current) -> {
            int errorCount = (current == null ? 0 : current) + 1;
            if (errorCount >= LOGIN_ERROR_MAX_COUNT) {
                disable(ip);
                return null;
            }
            return errorCount;
        });
    }

    /**
     * 清除此ip次数统计，包括禁用状态
     *
     * @param ip ip地址
     */
    public static void clear(String ip) {
        IP_ERROR_COUNT_MAP.remove(ip);
        BLACKLIST_EXPIRE_MAP.remove(ip);
    }

    /**
     * 此ip剩余尝试次数
     *
     * @param ip ip地址
     * @return 剩余尝试次数
     */
    public static int tryRemain(String ip) {
        if (isDisable(ip)) {
            return 0;
        }
        // With three recorded failures this gives 5 - 3 = 2, and an IP with no failures gives 5.
        return LOGIN_ERROR_MAX_COUNT - IP_ERROR_COUNT_MAP.getOrDefault(ip, 0);
    }

    /**
     * 禁用此ip
     *
     * @param ip ip地址
     */
    public static void disable(String ip) {
        BLACKLIST_EXPIRE_MAP.put(ip, System.currentTimeMillis() + DISABLE_MILLIS);
    }

    /**
     * 查看ip是否已被禁用
     *
     * @param ip ip地址
     * @return 是否被禁用
     */
    public static boolean isDisable(String ip) {
        Long expire = BLACKLIST_EXPIRE_MAP.get(ip);
        if (expire == null) {
            return false;
        }
        // Expired bans are removed here on read.
        if (expire < System.currentTimeMillis()) {
            BLACKLIST_EXPIRE_MAP.remove(ip);
            return false;
        }
        return true;
    }

    /**
     * 获取无效期时间
     *
     * @param ip ip地址
     * @return 无效时间
     */
    public static Date validTime(String ip) {
        if (!isDisable(ip)) {
            // Not banned: returns the current time, meaning the IP can log in now.
            return new Date();
        }
        return new Date(BLACKLIST_EXPIRE_MAP.get(ip));
    }

    /**
     * 获取当前ip地址
     *
     * @return 当前ip地址
     */
    public static String ipAddress() {
        Object source = SaHolder.getRequest().getSource();
        String remoteAddr = "unknown";
        // Servlet and reactive requests expose the address differently; any other source stays
        // "unknown".
        if (source instanceof RequestFacade) {
            remoteAddr = ((RequestFacade) source).getRemoteAddr();
        } else if (source instanceof ServerHttpRequest) {
            InetSocketAddress remoteAddress = ((ServerHttpRequest)source).getRemoteAddress();
            if (remoteAddress != null) {
                remoteAddr = remoteAddress.getHostString();
            }
        }
        // Maps the IPv6 loopback to IPv4 so local callers share one key.
        if ("0:0:0:0:0:0:0:1".equals(remoteAddr)) {
            remoteAddr = "127.0.0.1";
        }
        return remoteAddr;
    }
}
