/*
 * Log4j appender that turns each log event into a MyLogLine and sends the lines to Elasticsearch
 * in batches through MyEsClient.bulkInsert. Events wait in a bounded queue. A flush drains the
 * whole queue and is started either from append or from a background daemon thread, once 501 lines
 * are waiting or MaxIntervalSeconds have passed since the last flush. Flushes run asynchronously,
 * but doFlush is synchronized, so batches go out one at a time. The static TaskId, JobId and
 * ApplicationName are shared by every instance and stamped onto each line, and stop flushes what
 * remains before closing the client.
 */
package com.garralin.atlas.eslog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.eslog.util.GAEnv;
import com.garralin.atlas.eslog.util.InnerLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.ThrowableProxy;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.util.Strings;

/**
 * The plugin name is the element name a Log4j configuration uses to declare this appender, which
 * Log4j then builds through createAppender.
 */
@Plugin(name="MyEsLogAppender", category = "Core", elementType = "appender", printObject = true)
public class MyEsLogAppender extends AbstractAppender {
    //region Fields
    //高性能阻塞队列：日志缓存
    private static final int MAX_QUEUE_SIZE = 1000;

    /**
     * These are read on every append, so assigning a new value affects only lines converted
     * afterwards.
     */
    public static String TaskId = "";
    public static String JobId = "";
    public static String ApplicationName = "";
    //最长缓存时间，默认5秒
    public static int MaxIntervalSeconds = 5;

    /**
     * Replaced by createEsClient; append and doFlush do nothing while it is null or disabled.
     */
    private MyEsClient client;
    private String esHost;
    private String esUser;
    private String esPassword;
    //高性能阻塞队列
    private BlockingQueue logsQue = new ArrayBlockingQueue(MAX_QUEUE_SIZE);
    //上次写入日志的时间，秒
    private long lastFlushTick = 0;
    /**
     * Counts failed appends so that only the first 10 are reported.
     */
    private int maxFailedTimes = 0;
    /**
     * Kept so stop can interrupt the loop and startFlushWorker can avoid starting a second thread.
     */
    private Thread flushThd = null;

    //#endregion

    //#region Constructors
    protected MyEsLogAppender(String name, Filter filter, Layout<? extends Serializable> layout, boolean ignoreExceptions, Property[] properties) {
        super(name, filter, layout, ignoreExceptions, properties);

        InnerLogger.logInfo("Log4j 插件初始化Eslog");

        //初始化ESClient
        if(null!=properties && properties.length>0 && properties[0].getName()=="host") {
            // createAppender puts host at index 0, user at 1 and password at 2; an empty value
            // leaves the field null, and a null host later becomes localhost:9200.
            String propHost = properties[0].getValue();
            if(!Strings.isEmpty(propHost))
                this.esHost = propHost;
        }
        if(null!=properties && properties.length>0 && properties[1].getName()=="user") {
            String propUser = properties[1].getValue();
            if(!Strings.isEmpty(propUser))
                this.esUser = propUser;
        }
        if(null!=properties && properties.length>0 && properties[2].getName()=="password") {
            String propPassword = properties[2].getValue();
            if(!Strings.isEmpty(propPassword))
                this.esPassword = propPassword;
        }

        //ES服务器连接
        createEsClient();

        //日志写入的工作线程
        startFlushWorker();
    }

    /**
     * Starts the loop at most once while a previous thread is alive; if starting it fails, the
     * error is ignored and only append-driven flushes remain.
     */
    private void startFlushWorker() {
        try {
            if(null!=flushThd&&flushThd.isAlive())
                return;

            // The flusher polls every 5 seconds no matter what MaxIntervalSeconds is, so the
            // age-based flush can fire up to 5 seconds late. Other errors are swallowed so the
            // loop only ends when the thread is interrupted.
            flushThd = new Thread(()->{
                while(true) {
                    try {
                        Thread.sleep(5 * 1000);//5秒

                        // The check comes after the sleep, so the first check happens 5 seconds
                        // after start.
                        if(isTimeToFlush()) {
                            System.out.println("缓存条数： "+logsQue.size());
                            // The flush runs on the common pool, so this thread goes straight back
                            // to sleeping; a flush started here and one started from append wait
                            // in turn on doFlush's lock.
                            CompletableFuture.runAsync(this::doFlush);
                        }
                    } catch (InterruptedException exi) {
                        // An interrupt from stop, arriving during the sleep, ends the thread.
                        return;
                    } catch (Exception exj) {
                        //吃错误
                    }
                }
            },"log-flusher");
            // Daemon thread, so it never keeps the JVM alive. Lines still queued at exit are sent
            // by stop, which Log4j runs in its shutdown hook.
            flushThd.setDaemon(true);
            flushThd.start();
        } catch (Exception exsw) {}
    }

    //#endregion

    //#region 静态创建
    @PluginFactory
    public static MyEsLogAppender createAppender(@PluginAttribute("name") String name,
                                                 @PluginAttribute("host") String host,
                                                 @PluginAttribute("user") String user,
                                                 @PluginAttribute("password") String password,
                                                 @PluginElement("Filter") final Filter filter,
                                                 @PluginElement("Layout") Layout<? extends Serializable> layout,
                                                 @PluginAttribute("ignoreExceptions") boolean ignoreExceptions) {
        // Log4j calls this with the configuration attributes; host, user and password are packed
        // into properties in the fixed order the constructor reads.
        if (name == null) {
            // Without a name no appender is built and null is returned.
            LOGGER.error("ESLog Appender未指定名称，注意修改配置文件.");
            return null;
        }

        if (layout == null) {
            // The base class always receives a layout; the default pattern layout is used when the
            // configuration has none.
            layout = PatternLayout.createDefaultLayout();
        }

        Property[] prps = new Property[3];
        prps[0] = Property.createProperty("host", host);
        prps[1] = Property.createProperty("user", user);
        prps[2] = Property.createProperty("password", password);

        return new MyEsLogAppender(name, filter, layout, ignoreExceptions, prps);
    }

    //#endregion

    //#region ES相关方法
    private void createEsClient() {
        try {
            if(Strings.isEmpty(esHost))
                esHost = "localhost:9200";

            InnerLogger.logInfo("ES服务器地址为："+esHost);

            // An existing client is disabled before it is closed, so append and doFlush stop using
            // it before it is replaced.
            if(null!=client) {
                client.setEnabled(false);
                client.close();
                client = null;
            }

            client = new MyEsClient(esHost,esUser,esPassword);
            // Index creation runs asynchronously so construction does not wait on the server;
            // lines appended meanwhile still queue up.
            CompletableFuture.runAsync(client::createIfNotExistsIndex);
        } catch (Exception ex) {
            InnerLogger.logError("日志模块创建ES客户端失败");
            ex.printStackTrace(System.err);
        }
    }

    @Override
    public void append(LogEvent logEvent) {
        // Events arriving while there is no usable client are dropped, not queued.
        if(null==client || !client.isEnabled()) {
            return;
        }

        // offer never blocks the logging thread: once the queue already holds 1000 lines, the new
        // line is discarded.
        try {
            //元数据组装
            MyLogLine logline = convert2Logline(logEvent);

            //写入队列
            logsQue.offer(logline);

            //check：是否达到批量上限
            if(isTimeToFlush()) {
                InnerLogger.logInfo("缓存队列中的日志条数： "+logsQue.size());
                // The flush runs off the logging thread, so append returns before the bulk insert.
                CompletableFuture.runAsync(this::doFlush);
            }
        } catch (Exception ex) {
            // Only the first 10 failures are logged; the counter keeps growing after that.
            if(maxFailedTimes++ < 10)
                InnerLogger.logError("插入日志队列失败",ex);
        }
    }

    @Override
    public boolean stop(long timeout, TimeUnit timeUnit) {
        // Interrupting first ends the periodic loop, so it cannot start new flushes while the
        // final one runs.
        if(null!=flushThd)
            flushThd.interrupt();
        // Sends whatever is still queued before the client is closed.
        doFlush();
        // Closed only after the final flush, whose bulk insert still needs it.
        if(null!=client)
            client.close();
        return super.stop(timeout, timeUnit);
    }

    private MyLogLine convert2Logline(LogEvent logEvent) {
        // Starting from a copy of TEMPLATE carries over the host name, IP, process id and any
        // values set on the template; the copied timestamp is then replaced by the event's own
        // time.
        MyLogLine newlog = MyLogLine.copy(MyLogLine.TEMPLATE);
        newlog.message(logEvent.getMessage().getFormattedMessage())
                .level(logEvent.getLevel().toString())
                .taskId(TaskId)
                .jobId(JobId)
                .className(logEvent.getLoggerName())
                .threadName(logEvent.getThreadName())
                .timeStamp(GAEnv.toISOTime(new Date(logEvent.getTimeMillis())))
                .applicationName(ApplicationName);

        Marker marker = logEvent.getMarker();
        // The marker name is read as JSON into a MyLogExpand. If parsing fails, a fresh
        // MyLogExpand is used, so the nine extended fields get whatever its getters return by
        // default. Events without a marker keep the template's values for these fields.
        if(null!=marker) {
            String name = marker.getName();
            MyLogExpand myLogExpand = new MyLogExpand();
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                myLogExpand = objectMapper.readValue(name,MyLogExpand.class);
            } catch (Exception exx) {

            }
            newlog.url(myLogExpand.getUrl())
                    .userName(myLogExpand.getUserName())
                    .clientIp(myLogExpand.getClientIp())
                    .eventType(myLogExpand.getEventType())
                    .operationObject(myLogExpand.getOperationObject())
                    .description(myLogExpand.getDescription())
                    .result(myLogExpand.getResult())
                    .label(myLogExpand.getLabel())
                    .customize(myLogExpand.getCustomize());
        }

        ThrowableProxy ex = logEvent.getThrownProxy();
        // Set only for events that carry a throwable; the extended form also lists cause details.
        if(null!=ex) {
            String stack = ex.getExtendedStackTraceAsString();
            newlog.stackTrace(stack);
        }

        return newlog;
    }

    /**
     * An empty queue never flushes. lastFlushTick starts at 0, so the first check with lines
     * waiting always passes. Example: 3 lines waiting, last flush at second 100, now 105,
     * MaxIntervalSeconds 5: 105 - 100 = 5 >= 5, so it flushes; 501 lines flush regardless of time.
     */
    private boolean isTimeToFlush() {
        int size = logsQue.size();
        long nowTick = getTickInSeconds();
        if(0==size)
            return false;

        return (size>=501) ||
                (nowTick - lastFlushTick) >= MaxIntervalSeconds;
    }

    // Synchronized, so stop waits for a flush already under way before it sends the rest.
    private synchronized void doFlush() {
        // With no usable client the lines stay queued for a later flush.
        if(null==client || !client.isEnabled()) {
            return;
        }

        List<MyLogLine> lines = new ArrayList<>();

        //写入日志、清空队列
        int count = logsQue.drainTo(lines);
        // drainTo moves only the lines present at that moment, so lines offered during the insert
        // wait for the next flush; lastFlushTick is reset below even when nothing was drained.
        if (count > 0)
            InnerLogger.logInfo("Flush "+count+" 条日志，即将批量插入");

        //更新写入时间
        lastFlushTick = getTickInSeconds();

        //记录日志
        if(count>0) {
            client.bulkInsert(lines);
            lines.clear();
        }
    }

    //#endregion

    //#region Private
    private long getTickInSeconds() {
        // Whole seconds since the epoch, truncated; for example, 1,999 ms gives 1.
        Date d = new Date();
        return (d.getTime()/1000);
    }


    //#endregion
}
