/*
 * Plain data record for one log entry sent to Elasticsearch. It holds the log fields plus
 * audit-style fields such as user, client ip and result. The constructors fill host name, host ip
 * and the current time from GAEnv. The fluent setters return the same object for chaining, and
 * copy clones every field so the appender can start each line from the shared TEMPLATE.
 */
package com.garralin.atlas.eslog;

import com.garralin.atlas.eslog.util.GAEnv;

/**
 * 日志元数据结构定义
 */
public class MyLogLine {
    public String timeStamp;
    public String message;
    public String level;
    public String taskId;
    public String jobId;
    public String className;
    public String stackTrace;

    public String hostName;
    public String ip;
    /**
     * Taken from GAEnv on every construction, before any constructor body runs.
     */
    public int processId = GAEnv.getProcessId();
    public String threadName;

    public String userName;
    public String clientIp;
    public String url;
    public String eventType;
    public String operationObject;
    public String description;
    public String result;
    public String label;
    public String customize;

    /**
     * Shared mutable instance whose fields become the defaults of every line the appender builds.
     * A stackTrace set here stays on lines from events that carry no throwable.
     */
    public static MyLogLine TEMPLATE = new MyLogLine();

    /**
     * Copies each field one by one, including the host, ip and time values stored in other. These
     * replace the values that the new object's constructor read from GAEnv.
     */
    public static MyLogLine copy(MyLogLine other) {
        MyLogLine newLog = new MyLogLine()
                .level(other.level)
                .className(other.className)
                .message(other.message)
                .taskId(other.taskId)
                .jobId(other.jobId)
                .timeStamp(other.timeStamp)
                .stackTrace(other.stackTrace)
                .threadName(other.threadName);
        newLog.hostName = other.hostName;
        newLog.ip = other.ip;
        newLog.processId = other.processId;
        newLog.userName = other.userName;
        newLog.clientIp = other.clientIp;
        newLog.url = other.url;
        newLog.eventType = other.eventType;
        newLog.operationObject = other.operationObject;
        newLog.description = other.description;
        newLog.result = other.result;
        newLog.label = other.label;
        newLog.customize = other.customize;
        return newLog;
    }

    public MyLogLine() {
        this.hostName = GAEnv.getHostName();
        this.ip = GAEnv.getHostIp();
        this.timeStamp = GAEnv.dateTimeNowISO();
        // Level defaults to INFO until a setter changes it.
        this.level = "INFO";
    }

    public MyLogLine(String msg) {
        this();
        this.message = msg;
    }

    /**
     * The ip argument is stored as clientIp, while ip holds the host address. taskId, jobId,
     * className, threadName and stackTrace stay null.
     */
    public MyLogLine(String message, String level, String userName, String ip, String url,
                     String eventType, String operationObject, String description, String result, String label, String customize) {
        this.hostName = GAEnv.getHostName();
        this.ip = GAEnv.getHostIp();
        this.timeStamp = GAEnv.dateTimeNowISO();
        this.message = message;
        this.level = level;
        this.userName = userName;
        this.clientIp = ip;
        this.url = url;
        this.eventType = eventType;
        this.operationObject = operationObject;
        this.description = description;
        this.result = result;
        this.label = label;
        this.customize = customize;
    }

    /**
     * Each setter returns this, which lets copy and the appender chain their calls.
     */
    public MyLogLine message(String msg) {
        this.message = msg;
        return this;
    }

    public MyLogLine level(String logLevel) {
        this.level = logLevel;
        return this;
    }

    public MyLogLine className(String classname) {
        this.className = classname;
        return this;
    }

    public MyLogLine taskId(String tid) {
        this.taskId = tid;
        return this;
    }

    public MyLogLine jobId(String jid) {
        this.jobId = jid;
        return this;
    }

    public MyLogLine stackTrace(String exstack) {
        this.stackTrace = exstack;
        return this;
    }

    public MyLogLine threadName(String thread) {
        this.threadName = thread;
        return this;
    }

    public MyLogLine timeStamp(String datetime) {
        this.timeStamp = datetime;
        return this;
    }
}
