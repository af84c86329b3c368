/*
 * Holds one log entry as public string fields, plus the numeric process id, with fluent setters
 * that return the same object for chaining. The default constructor fills in the host name, host
 * IP, the current ISO time and level INFO. The appender builds each line by copying the shared
 * TEMPLATE and then setting the event's values.
 */
package com.garralin.atlas.eslog;

import com.garralin.atlas.eslog.util.GAEnv;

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
     * The initializer runs before every constructor body, the eleven-argument one included.
     */
    public int processId = GAEnv.getProcessId();
    public String threadName;
    public String applicationName;
    public String userName;
    public String clientIp;
    public String url;
    public String eventType;
    public String operationObject;
    public String description;
    public String result;
    //LABEL：用户可自定义标签
    public String label;
    public String customize;


    /**
     * A mutable shared default: its values reach every line built through copy, so setting a field
     * on it changes all later lines.
     */
    public static MyLogLine TEMPLATE = new MyLogLine();

    //#region Constructors
    public static MyLogLine copy(MyLogLine other) {
        // The host, IP and timestamp computed by the default constructor are overwritten below, so
        // a copy keeps the source's timestamp; every field of the class is copied, strings by
        // reference.
        MyLogLine newLog = new MyLogLine()
                .level(other.level)
                .className(other.className)
                .message(other.message)
                .taskId(other.taskId)
                .jobId(other.jobId)
                .timeStamp(other.timeStamp)
                .stackTrace(other.stackTrace)
                .threadName(other.threadName)
                .applicationName(other.applicationName);

        newLog.hostName = other.hostName;
        newLog.ip = other.ip;
        newLog.processId = other.processId;
        newLog.userName=other.userName;
        newLog.clientIp = other.clientIp;
        newLog.url = other.url;
        newLog.eventType = other.eventType;
        newLog.operationObject = other.operationObject;
        newLog.description = other.description;
        newLog.result = other.result;
        newLog.label = other.label;
        newLog.customize =other.customize;

        return newLog;
    }

    public MyLogLine() {
        // Each default-constructed line looks up the host name and IP and takes the current time
        // as an ISO string.
        hostName = GAEnv.getHostName();
        ip = GAEnv.getHostIp();
        timeStamp = GAEnv.dateTimeNowISO();
        //默认INFO
        level = "INFO";
    }
    public MyLogLine(String msg) {
        this();
        this.message = msg;
    }

    /**
     * Does not chain to this(), so it fills host fields itself; taskId, jobId, className,
     * threadName, stackTrace and applicationName stay null.
     */
    public MyLogLine(String message, String level, String userName, String ip, String url,
                     String eventType, String operationObject, String description, String result, String label, String customize) {
        this.hostName = GAEnv.getHostName();
        this.ip = GAEnv.getHostIp();
        this.timeStamp = GAEnv.dateTimeNowISO();
        this.message = message;
        this.level = level;
        this.userName = userName;
        // The ip parameter fills clientIp; the ip field holds the host's own address.
        this.clientIp = ip;
        this.url = url;
        this.eventType = eventType;
        this.operationObject = operationObject;
        this.description = description;
        this.result = result;
        this.label = label;
        this.customize = customize;
    }

    //#endregion

    //#region Methods
    public MyLogLine message(String msg) {
        // Each setter stores its value unchecked and returns this, which lets convert2Logline
        // chain them.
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
        return  this;
    }

    public MyLogLine threadName(String thread) {
        this.threadName = thread;
        return  this;
    }

    public MyLogLine userName(String userName) {
        this.userName=userName; return this;
    }
    public MyLogLine clientIp(String clientIp) {
        this.clientIp = clientIp; return this;
    }
    public MyLogLine url(String url) {
        this.url = url; return this;
    }
    public MyLogLine eventType(String eventType) {
        this.eventType = eventType; return this;
    }
    public MyLogLine operationObject(String operationObject) {
        this.operationObject = operationObject; return this;
    }
    public MyLogLine description(String description) {
        this.description = description; return this;
    }
    /**
     * Stored as given, with no format check.
     */
    public MyLogLine timeStamp(String datetime) {
        this.timeStamp = datetime;
        return this;
    }
    public MyLogLine result(String result) {
        this.result=result;return this;
    }
    public MyLogLine label(String label) {
        this.label=label;return this;
    }
    public MyLogLine customize(String customize) {
        this.customize=customize;return this;
    }
    public MyLogLine applicationName(String applicationName) {
        this.applicationName = applicationName;
        return  this;
    }
    //#endregion
}
