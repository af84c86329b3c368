/*
 * Static helpers for log metadata. The process id is parsed from the JVM runtime name. Host name
 * and IP come from one lazily cached local address. Timestamps are formatted either as ISO with
 * zone offset or as local time.
 */
package com.garralin.atlas.eslog.util;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运行环境信息：进程号、主机名、主机IP及日志时间格式
 */
public class GAEnv {
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static InetAddress localHost;

    /**
     * For example, "4242@build01" yields 4242.
     */
    public static int getProcessId() {
        // The runtime name has the form "pid@host".
        return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
    }

    public static String getHostName() {
        InetAddress address = getLocalHost();
        return null == address ? null : address.getHostName();
    }

    public static String getHostIp() {
        InetAddress address = getLocalHost();
        return null == address ? null : address.getHostAddress();
    }

    public static String dateTimeNowISO() {
        return toISOTime(new Date());
    }

    /**
     * A new SimpleDateFormat is built on every call because that class is not thread-safe. The
     * pattern matches the date format in MyEsClient's index mapping.
     */
    public static String toISOTime(Date date) {
        return new SimpleDateFormat(ISO_FORMAT).format(date);
    }

    public static String dateTimeNow() {
        return new SimpleDateFormat(LOCAL_FORMAT).format(new Date());
    }

    /**
     * synchronized so that concurrent first calls share one lookup. A failed lookup is not cached:
     * it returns null and the next call tries again.
     */
    private static synchronized InetAddress getLocalHost() {
        if (null == localHost) {
            try {
                localHost = InetAddress.getLocalHost();
            } catch (Exception ex) {
                return null;
            }
        }
        return localHost;
    }
}
