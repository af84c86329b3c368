/*
 * A Runnable for a background thread that flushes an EsClientApi on a fixed period. It sleeps
 * first, so the first flush comes one interval after start. It stops only on interruption; other
 * failures are reported to the Log4j status logger.
 */
package com.garralin.atlas.gis.toolkit.log.es;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * 定时上报日志：每隔intervalMs调用一次client.flush()，线程被中断时退出
 */
public class EsFlusher implements Runnable {
    private static final Logger STATUS_LOGGER = StatusLogger.getLogger();

    private final EsClientApi client;
    private final int intervalMs;

    public EsFlusher(EsClientApi client, int intervalMs) {
        this.client = client;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(intervalMs);
                client.flush();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // A failed flush must not end the thread; the next round tries again.
                STATUS_LOGGER.error("定时上报日志失败", e);
            }
        }
    }
}
