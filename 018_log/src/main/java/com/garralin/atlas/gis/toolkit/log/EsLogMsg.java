/*
 * A mutable bean for one log entry written to Elasticsearch: time, message, level, class, stack
 * trace, host, IP, process id, thread, application and task. It has no logic; each field is set
 * and read through its accessor pair and stays null until set. The names timeStamp, message,
 * level, stackTrace and taskId match fields in MyEsClient's index mapping.
 */
package com.garralin.atlas.gis.toolkit.log;

/**
 * 写入ES的日志记录（字段与索引中的文档一致）
 */
public class EsLogMsg {
    /**
     * Kept as a String, so the date format is set by whoever fills it in.
     */
    private String timeStamp;
    private String message;
    private String level;
    private String className;
    private String stackTrace;
    private String hostName;
    private String ip;
    /**
     * An Integer rather than an int, so an unknown process id can stay null.
     */
    private Integer processId;
    private String threadName;
    private String applicationName;
    private String taskId;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getProcessId() {
        return processId;
    }

    public void setProcessId(Integer processId) {
        this.processId = processId;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
