/*
 * Static helpers that change every MyEsLogAppender attached to the root log4j logger while the
 * program runs. Each method walks the root logger's appender list, picks out the ES appenders by
 * type, and then forwards a host, a flush interval, a task id or a job id to them, or closes them.
 * Appenders attached to other loggers are not in this list, so these calls do not reach them.
 */
package com.garralin.atlas.eslog;

import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;

public class MyESLog {
    /**
     * 配置ES服务器地址
     *
     * @param esServer ES服务器地址
     */
    public static void configESHost(String esServer) {
        // A null or empty host leaves every appender on its current address.
        if (StringUtils.isEmpty(esServer))
            return;

        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender appender = allAppenders.nextElement();
            if (appender instanceof MyEsLogAppender) {
                MyEsLogAppender esAppender = (MyEsLogAppender) appender;
                // setEsHost also rebuilds a client that activateOptions already built, so later
                // lines go to the new address.
                esAppender.setEsHost(esServer);
            }
        }
    }

    /**
     * 配置Flush间隔时长
     *
     * @param seconds 间隔秒数
     */
    public static void configFlushInterval(int seconds) {
        // Negative values are ignored. Zero is accepted and makes the appender treat any non-empty
        // queue as due for a flush, because the elapsed seconds are always at least 0.
        if (seconds < 0)
            return;

        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender appender = allAppenders.nextElement();
            if (appender instanceof MyEsLogAppender) {
                MyEsLogAppender esAppender = (MyEsLogAppender) appender;
                esAppender.setIntervalSeconds(seconds);
            }
        }
    }

    /**
     * 配置任务ID
     *
     * @param taskId 任务ID
     */
    public static void configTaskId(String taskId) {
        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender appender = allAppenders.nextElement();
            if (appender instanceof MyEsLogAppender) {
                MyEsLogAppender esAppender = (MyEsLogAppender) appender;
                // TaskId is static, so one assignment covers every appender. The loop only makes
                // the assignment depend on at least one ES appender being attached; with none
                // attached, the id is left unchanged.
                MyEsLogAppender.TaskId = taskId;
            }
        }
    }

    /**
     * 配置作业ID
     *
     * @param jobId 作业ID
     */
    public static void configJobId(String jobId) {
        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender appender = allAppenders.nextElement();
            if (appender instanceof MyEsLogAppender) {
                MyEsLogAppender esAppender = (MyEsLogAppender) appender;
                // As with the task id, the static field is set only when an ES appender is found
                // on the root logger.
                MyEsLogAppender.JobId = jobId;
            }
        }
    }

    /**
     * 关闭ES Appender
     */
    public static void close() {
        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender appender = allAppenders.nextElement();
            if (appender instanceof MyEsLogAppender) {
                MyEsLogAppender esAppender = (MyEsLogAppender) appender;
                // close flushes the queued lines before it shuts the client and stops the flush
                // thread.
                esAppender.close();
            }
        }
    }
}
