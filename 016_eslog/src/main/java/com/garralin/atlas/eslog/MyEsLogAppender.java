/*
 * Log4j 1.x appender that turns each logging event into a MyLogLine and sends batches of them to
 * Elasticsearch through MyEsClient. activateOptions builds the client and starts a daemon thread.
 * append converts the event and offers it to a bounded queue; both append and the thread start an
 * asynchronous doFlush once the queue holds 501 lines or the flush interval has passed. doFlush
 * drains the queue into one bulk insert, and close flushes what remains before shutting the client
 * down. Task id, job id and the flush interval are static, so all instances share them.
 */
package com.garralin.atlas.eslog;

import com.garralin.atlas.eslog.util.GAEnv;
import com.garralin.atlas.eslog.util.InnerLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class MyEsLogAppender extends AppenderSkeleton {

    /**
     * Queue bound. Half of it plus one, which is 501 lines, triggers a flush.
     */
    private static final int MAX_QUEUE_SIZE = 1000;

    /**
     * 任务ID，用于标记一组业务日志，当某个业务流转中各个子任务之间协同，那么各个子任务之间使用相同的taskId即可
     */
    public static String TaskId = "";

    /**
     * 作业ID，用于标记执行单个任务时的一组日志，各个任务运行时使用不同的jobId即可，避免日志混淆
     */
    public static String JobId = "";

    /**
     * Seconds allowed since the last flush before a non-empty queue is flushed. It is shared by
     * all instances.
     */
    public static int MaxIntervalSeconds = 1;
    private MyEsClient client;

    /**
     * ES服务器
     */
    private String esHost = "es.example:9200";
    /**
     * 用户名,非必须
     */
    private String esUser;

    /**
     * 密码,非必须
     */
    private String esPassword;

    private BlockingQueue logsQue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);

    /**
     * Epoch seconds of the last doFlush. Starting at 0 makes the first check on a non-empty queue
     * due at once.
     */
    private long lastFlushTick = 0;

    /**
     * Counts queueing failures so that only the first ten are logged.
     */
    private int maxFailedTimes = 0;

    private Thread flushThd = null;

    public String getEsHost() {
        return esHost;
    }

    public void setEsHost(String esHost) {
        if (StringUtils.isEmpty(esHost))
            return;

        // A host without a colon gets the default port: "es1" becomes "es1:9200", while "es1:9300"
        // is kept as it is.
        if (!StringUtils.contains(esHost, ':')) {
            esHost = esHost + ":9200";
        }
        InnerLogger.logInfo("设置ES服务器为：" + esHost);
        this.esHost = esHost;
        // A client that activateOptions already built is rebuilt, so the new host takes effect.
        if (null != client)
            createEsClient();
    }

    public String getEsUser() {
        return esUser;
    }

    public void setEsUser(String esUser) {
        this.esUser = esUser;
    }

    public String getEsPassword() {
        return esPassword;
    }

    public void setEsPassword(String esPassword) {
        this.esPassword = esPassword;
    }

    public void setIntervalSeconds(int seconds) {
        InnerLogger.logInfo("设置Flush间隔：" + seconds + " s");
        MaxIntervalSeconds = seconds;
    }

    @Override
    public void activateOptions() {
        // Options set from the log4j configuration are already in place here, so init builds the
        // client from them.
        super.activateOptions();

        init();
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        appendToES(loggingEvent);
    }

    @Override
    public void close() {
        InnerLogger.logInfo("Log4j 1.x ES 插件销毁");
        try {
            if (null != client) {
                // Flushing first sends the lines still queued before the client is closed.
                doFlush();
                client.close();
            }
        } catch (Exception ex) {
            InnerLogger.logError("关闭Appender出错", ex);
        }

        if (null != flushThd)
            flushThd.interrupt();
        // Marks the appender closed, which makes AppenderSkeleton.doAppend stop passing events to
        // append.
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }

    private void init() {
        InnerLogger.logInfo("Log4j 1.x ES 插件初始化");
        createEsClient();
        startFlushWorker();
    }

    /**
     * 启动定时任务，用于定时刷新客户端日志到ES服务端
     */
    private void startFlushWorker() {
        try {
            // A live worker is kept, so a second activateOptions does not start a second thread.
            if (null != flushThd && flushThd.isAlive())
                return;

            flushThd = new Thread(() -> {
                while (true) {
                    try {
                        // The five-second sleep limits how often the interval is checked. With the
                        // default 1 s interval, lines that arrive slowly can wait about 5 s unless
                        // append sees the interval pass first.
                        Thread.sleep(5000);
                        if (isTimeToFlush()) {
                            System.out.println("缓存条数： " + logsQue.size());
                            CompletableFuture.runAsync(this::doFlush);
                        }
                    } catch (InterruptedException e) {
                        // The interrupt sent by close lands here and ends the loop.
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }, "log-flusher");
            flushThd.setDaemon(true);
            flushThd.start();
        } catch (Exception ignored) {
        }
    }

    private void createEsClient() {
        try {
            if (StringUtils.isEmpty(this.esHost))
                this.esHost = "localhost:9200";

            InnerLogger.logInfo("ES服务器地址为：" + this.esHost);

            // The old client is disabled before it is closed so that appendToES and doFlush, which
            // both check isEnabled, stop using it.
            if (null != client) {
                client.setEnabled(false);
                client.close();
                client = null;
            }

            client = new MyEsClient(this.esHost, this.esUser, this.esPassword);
            // Index creation runs in the background. Lines queued meanwhile are sent by later
            // flushes.
            CompletableFuture.runAsync(client::createIfNotExistsIndex);
        } catch (Exception ex) {
            InnerLogger.logError("日志模块创建ES客户端失败");
            ex.printStackTrace(System.err);
        }
    }

    public void appendToES(LoggingEvent logEvent) {
        if (null == client || !client.isEnabled())
            return;
        try {
            MyLogLine logline = convert2Logline(logEvent);
            // The result of offer is not checked, so an event that arrives while 1000 lines are
            // queued is lost.
            logsQue.offer(logline);
            if (this.isTimeToFlush()) {
                CompletableFuture.runAsync(this::doFlush);
            }
        } catch (Exception ex) {
            if (maxFailedTimes++ < 10) {
                InnerLogger.logError("插入日志队列失败", ex);
            }
        }
    }

    private MyLogLine convert2Logline(LoggingEvent logEvent) {
        // Starting from TEMPLATE carries over its host, ip, process id and audit fields. The
        // chained calls then replace the fields that belong to this event.
        MyLogLine newlog = MyLogLine.copy(MyLogLine.TEMPLATE);
        newlog.message(logEvent.getRenderedMessage())
                .level(logEvent.getLevel().toString())
                .taskId(TaskId)
                .jobId(JobId)
                .className(logEvent.getLoggerName())
                .threadName(logEvent.getThreadName())
                .timeStamp(GAEnv.toISOTime(new Date(logEvent.getTimeStamp())));

        ThrowableInformation ex = logEvent.getThrowableInformation();
        if (null != ex) {
            // Each element of the throwable's string form becomes one line of the stack trace.
            String stack = StringUtils.join(ex.getThrowableStrRep(), "\n");
            newlog.stackTrace(stack);
        }
        return newlog;
    }

    private boolean isTimeToFlush() {
        int size = logsQue.size();
        long nowTick = getTickInSeconds();
        if (0 == size)
            return false;

        // Example: 501 queued lines are flushed whatever the time. 3 queued lines are flushed once
        // the current epoch second is at least MaxIntervalSeconds past lastFlushTick.
        return size >= MAX_QUEUE_SIZE * 0.5 + 1 ||
                nowTick - lastFlushTick >= MaxIntervalSeconds;
    }

    private void doFlush() {
        if (null == client || !client.isEnabled())
            return;

        List<MyLogLine> lines = new ArrayList<>();
        // drainTo removes the queued lines in one locked operation, so when several async flushes
        // overlap, each line goes to only one bulk insert.
        int count = logsQue.drainTo(lines);
        // The tick is updated even when nothing was drained, which restarts the interval.
        lastFlushTick = getTickInSeconds();
        if (count > 0) {
            client.bulkInsert(lines);
            lines.clear();
        }
    }

    private long getTickInSeconds() {
        return new Date().getTime() / 1000;
    }
}
