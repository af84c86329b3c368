/*
 * Tracks asynchronous jobs grouped under task ids in two maps, with the lock held on each mutating
 * method. Callers take ids from the request, call startJob before the work begins, then finishJob
 * or cancelJob with the result map. getJobInfo reads that map back by job id, and deleteTask drops
 * a task together with every job response it recorded. A task's JobInfo holds its running jobs,
 * all its jobs and a time that is -1 while jobs run and the finish time once none remain.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.data.vector.spark.common.rpc.server.AtlasRpcServerException;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * @ClassName JobManager
 * @Description 任务管理器，管理异步任务
 **/
@Component
public class JobManager {
    public static final String JOB_ID = "jobid";

    public static final String TASK_ID = "taskid";

    private final AtomicInteger autoId = new AtomicInteger(0);

    private final Map<String, JobInfo> taskMap;

    private final Map<String, Map<String, Object>> jobMap;

    public JobManager() {
        this.taskMap = new HashMap<>();
        this.jobMap = new HashMap<>();
    }

    public Map<String, JobInfo> getTaskMap() {
        return taskMap;
    }

    public Map<String, Map<String, Object>> getJobMap() {
        return jobMap;
    }

    /**
     * Falls back to a process-wide counter when the request has no jobid, so blank requests get
     * "0", "1", "2" in turn.
     */
    public String getJobId(HttpServletRequest request) {
        String jobId = request.getParameter(JOB_ID);
        if (StringUtils.isBlank(jobId)) {
            jobId = Integer.toString(autoId.getAndIncrement());
        }
        return jobId;
    }

    public String getTaskId(HttpServletRequest request) {
        String taskId = request.getParameter(TASK_ID);
        if (StringUtils.isBlank(taskId)) {
            throw new RuntimeException("无法获取请求的taskid!");
        }
        return taskId;
    }

    /**
     * Resetting the time to -1 marks the task busy again even if it had finished before; the
     * response stored here is what getJobInfo returns until finishJob or cancelJob replaces it.
     */
    public synchronized void startJob(String taskId, String jobId, Map<String, Object> response) {
        JobInfo jobInfo = taskMap.computeIfAbsent(taskId, j -> new JobInfo(-1L, new ArrayList<>(), new ArrayList<>()));
        jobInfo.setCurrentTime(-1L);
        jobInfo.getRunningJobs().add(jobId);
        jobInfo.getAllJobs().add(jobId);
        jobMap.put(jobId, response);
    }

    /**
     * Expects startJob to have registered taskId. The finish time is set only when this was the
     * task's last running job, so two started jobs need two finish calls.
     */
    public synchronized void finishJob(String taskId, String jobId, Map<String, Object> response) {
        JobInfo jobInfo = taskMap.get(taskId);
        jobMap.put(jobId, response);
        jobInfo.getRunningJobs().remove(jobId);
        if (jobInfo.getRunningJobs().isEmpty()) {
            jobInfo.setCurrentTime(System.currentTimeMillis());
        }
    }

    public synchronized void deleteTask(String taskId) {
        if (taskMap.containsKey(taskId)) {
            List<String> allJobs = taskMap.get(taskId).getAllJobs();
            allJobs.forEach(jobMap::remove);
            taskMap.remove(taskId);
        }
    }

    public synchronized void cancelJob(String taskId, String jobId) {
        JobInfo jobInfo = taskMap.get(taskId);
        jobMap.put(jobId, ResponseBuilder.buildFailed(new AtlasRpcServerException("任务" + taskId + "已被停止!")));
        jobInfo.getRunningJobs().remove(jobId);
        if (jobInfo.getRunningJobs().isEmpty()) {
            jobInfo.setCurrentTime(System.currentTimeMillis());
        }
    }

    public Map<String, Object> getJobInfo(String jobId) {
        if (jobMap.containsKey(jobId)) {
            return jobMap.get(jobId);
        } else {
            return ResponseBuilder.buildFailed(new RuntimeException("无法找到任务id"));
        }
    }
}
