/*
 * Turns log4j event maps into EsLogMsg records, holds them in a bounded queue and sends them to
 * Elasticsearch in bulk batches through EsHttpClient. start must run first: it creates the HTTP
 * client, creates the index when needed, and launches a named thread running an EsFlusher given
 * this client and a 5000 ms interval. insert converts and enqueues a record and flushes once the
 * queue holds BULK_SIZE entries. close stops the thread, sends the rest and closes the HTTP
 * client. LOG_QUEUE is static, so every instance shares it.
 */
package com.garralin.atlas.gis.toolkit.log.es.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.garralin.atlas.common.utils.LogUtils;
import com.garralin.atlas.gis.toolkit.log.EsLogMsg;
import com.garralin.atlas.gis.toolkit.log.EsProvider;
import com.garralin.atlas.gis.toolkit.log.es.EsClientApi;
import com.garralin.atlas.gis.toolkit.log.es.EsFlusher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

public class EsClient implements EsClientApi {
    protected static final Logger LOGGER = LogManager.getLogger(EsClient.class);
    protected static final Logger STATUS_LOGGER = StatusLogger.getLogger();
    /**
     * Shared by all instances, with capacity 100000 and a fair lock; add throws
     * IllegalStateException when the queue is full, and EsConnection turns that into an
     * AppenderLoggingException.
     */
    public static final BlockingQueue LOG_QUEUE = new ArrayBlockingQueue<>(100000, true);
    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own; the pattern gives
     * milliseconds and a numeric zone offset such as +0800.
     */
    private static ThreadLocal<DateFormat> LocalDateFormate = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
    /**
     * Numbers flush threads across all instances, so the first is named Log-Es-Thread-0.
     */
    private static AtomicInteger THREAD_ID = new AtomicInteger(0);
    private static int BULK_SIZE = 1000;
    private static int INTERVAL_MS = 5000;

    private String host;
    private String user;
    private String password;
    private String index;
    private Thread flushThread;
    private EsHttpClient esHttpClient;
    private final AtomicBoolean closed = new AtomicBoolean(false);


    public EsClient(String host, String user, String password, String index) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.index = index;
    }

    @Override
    public void start() {
        esHttpClient = new EsHttpClient(host, user, password, index);
        if (esHttpClient.needCreateIndex()) {
            LOGGER.info("创建日志索引:" + index);
            esHttpClient.createIndex();
        }


        EsFlusher esFlusher = new EsFlusher(this, INTERVAL_MS);
        String threadName = "Log-Es-Thread-" + THREAD_ID.getAndIncrement();
        flushThread = new Thread(esFlusher, threadName);
        LOGGER.info("启动定时同步日志线程:" + threadName);
        flushThread.start();
    }

    @Override
    public void insert(Map<String, Object> message) {
        EsLogMsg esLogMsg = new EsLogMsg();
        // Each field is copied only when the key is present and non-null; date must be a
        // java.util.Date and message and loggerName Strings, while level is taken through
        // toString.
        if (message.containsKey("date") && (message.get("date") != null)) {
            esLogMsg.setTimeStamp(LocalDateFormate.get().format((Date) message.get("date")));
        }
        if (message.containsKey("message") && (message.get("message") != null)) {
            esLogMsg.setMessage((String) message.get("message"));
        }
        if (message.containsKey("level") && (message.get("level") != null)) {
            esLogMsg.setLevel(message.get("level").toString());
        }
        if (message.containsKey("loggerName") && (message.get("loggerName") != null)) {
            esLogMsg.setClassName((String) message.get("loggerName"));
        }
        if (message.containsKey("thrown") && (message.get("thrown") != null)) {
            // The throwable is serialised with Jackson; if serialisation fails, toJSON logs the
            // error and stores an empty string.
            esLogMsg.setStackTrace(toJSON(message.get("thrown")));
        }

        if (EsProvider.HOSTNAME != null) {
            esLogMsg.setHostName(EsProvider.HOSTNAME);
        }
        if (EsProvider.IP != null) {
            esLogMsg.setIp(EsProvider.IP);
        }
        esLogMsg.setProcessId(EsProvider.PID);
        esLogMsg.setThreadName(message.get("threadName").toString());
        esLogMsg.setApplicationName(EsProvider.APPLICATION_NAME);
        setAtlasTaskId(esLogMsg);

        insertInternal(esLogMsg);
    }

    private void setAtlasTaskId(EsLogMsg esLogMsg) {
        String threadName = esLogMsg.getThreadName();
        // For a name like "Executor task launch worker for task 3.0 in stage 2.0 (TID 7)", the
        // text between the first "stage" and the first "(" is " 2.0 ", which is trimmed, parsed as
        // 2.0 and cut to 2, and the task id is looked up for "2"; any other name uses the lookup
        // with no argument.
        if (StringUtils.startsWithIgnoreCase(threadName, "Executor task launch worker")
                && threadName.indexOf("stage") >= 0 && threadName.indexOf("(") > threadName.indexOf("stage")) {
            int startIndex = threadName.indexOf("stage") + "stage".length();
            int endIndex = threadName.indexOf("(");
            int stageId = (int) Double.parseDouble(threadName.substring(startIndex, endIndex).trim());
            esLogMsg.setTaskId(LogUtils.getRawTaskId(Integer.toString(stageId)));
        } else {
            esLogMsg.setTaskId(LogUtils.getRawTaskId());
        }
    }

    private void insertInternal(EsLogMsg esLogMsg) {
        LOG_QUEUE.add(esLogMsg);
        // The size is checked after adding, so the insert that brings the queue to 1000 entries
        // sends the batches on the caller's own thread.
        if (LOG_QUEUE.size() >= BULK_SIZE) {
            flush();
        }
    }

    @Override
    public void flush() {
        // flushSize is read once and the loop drains at most 1000 entries per bulk call, e.g. 2500
        // queued gives batches of 1000, 1000 and 500; msgCount counts what was actually drained,
        // which can include entries added during the loop.
        int flushSize = LOG_QUEUE.size();
        if (flushSize > 0) {
            int msgCount = 0;
            do {
                List<EsLogMsg> logMsgList = new ArrayList<>();
                LOG_QUEUE.drainTo(logMsgList, BULK_SIZE);
                msgCount += logMsgList.size();
                flushInteral(logMsgList);
                flushSize -= BULK_SIZE;
            } while (flushSize > 0);
            // The count is reported through log4j's StatusLogger instead of an ordinary logger.
            STATUS_LOGGER.info("插入" + msgCount + "条日志");
        }

    }

    private void flushInteral(List<EsLogMsg> logMsgList) {
        esHttpClient.bulk(logMsgList);
    }

    private String toJSON(Object obj) {
        try {
            return EsProvider.toJSON(obj);
        } catch (JsonProcessingException e) {
            LOGGER.error("无法序列化对象!", e);
            // Returning an empty string lets the record still be queued without its stack trace.
            return "";
        }
    }

    @Override
    public void close() {
        // The flush thread stops first, then pending entries are sent before the HTTP client closes.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        flushThread.interrupt();
        try {
            flushThread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the final flush and client close still run.
            Thread.currentThread().interrupt();
        }
        flush();
        esHttpClient.close();
    }
}
