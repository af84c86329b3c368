/*
 * Writes timestamped console lines: info goes to standard output, errors to standard error.
 */
package com.garralin.atlas.eslog.util;

/**
 * 内部日志
 *
 */
public class InnerLogger {

    public static void logInfo(String msg) {
        System.out.println(GAEnv.dateTimeNow() + " " + msg);
    }

    public static void logError(String msg) {
        logError(msg, null);
    }

    public static void logError(String msg, Throwable ex) {
        System.err.println(GAEnv.dateTimeNow() + " " + msg);
        // The stack trace is printed only when a throwable is given; the one-argument overload
        // passes null.
        if (null != ex) {
            ex.printStackTrace();
        }
    }
}
