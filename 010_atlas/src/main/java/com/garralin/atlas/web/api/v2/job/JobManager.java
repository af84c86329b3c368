/*
 * Tracks asynchronous jobs grouped by task id and reports their lifecycle to a Spark RPC service.
 * A caller gets ids from request parameters, registers the job remotely with startJob, then
 * records its Future with putFuture. finishJob waits for that local record, drops it and sends the
 * final JSON response. stopFutures interrupts a task's Futures, and cancelJob only notifies the
 * remote side. Registration, finishing and stopping synchronize on this bean. TaskDetialMonitor
 * reads the shared nested map through getFutureConcurrentMap.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.data.vector.spark.common.rpc.common.AtlasRpcServerException;
import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobManager {
	public final static String JOB_ID = "jobid";
	public final static String TASK_ID = "taskid";

	/**
	 * Supplies fallback job ids for requests without a jobid; the numbers start at 0 and come only
	 * from this bean's counter.
	 */
	private final AtomicInteger autoId = new AtomicInteger(0);

	@Autowired
	private RpcClientProxy rpcClientProxy;

	/**
	 * Maps task id to an inner map of job id to Future. Emptied inner maps are left here for
	 * TaskDetialMonitor to remove.
	 */
	private ConcurrentMap<String, ConcurrentMap<String, Future<?>>> futureConcurrentMap =
            new ConcurrentHashMap<>();


	public String getJobId(HttpServletRequest request) {
		String jobId = request.getParameter(JOB_ID);
		if (StringUtils.isBlank(jobId)) {
			// For example, three requests without jobid get "0", "1" and "2".
			jobId = Integer.toString(this.autoId.getAndIncrement());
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

	@SneakyThrows
	public String toJSON(Map<String, Object> map) {
		return AtlasGisToolkitBeanFactory.getObjectMapper().writeValueAsString(map);
	}

	@SneakyThrows
	public Map<String, Object> fromJSON(String jsonString) {
		return AtlasGisToolkitBeanFactory.getObjectMapper().readValue(jsonString, Map.class);
	}

	//开始这个任务，做登记工作
	public String startJob(String rawTaskId, String jobId, Map<String, Object> response) {
		return rpcClientProxy.getSparkRpcClientApi().startJob(rawTaskId, jobId,toJSON(response));
	}

	public synchronized void putFuture(String rawTaskId, String jobId, Future<?> future) {
        ConcurrentMap<String, Future<?>> futureMap = null;
        // The inner map is created or fetched under this bean's lock, so concurrent registrations
        // for one task land in the same inner map.
        if (!this.futureConcurrentMap.containsKey(rawTaskId)) {
            futureMap = new ConcurrentHashMap<>();
            this.futureConcurrentMap.put(rawTaskId, futureMap);
        } else {
            futureMap = this.futureConcurrentMap.get(rawTaskId);
        }
        futureMap.put(jobId, future);
    }

	//结束这个任务，删除登记信息
	public synchronized void finishJob(String rawTaskId, String jobId, Map<String, Object> response) {
		final int WAIT_FOR_CHECK = 50;
		final int MAX_TRY = 2000;
		int initTaskTry = 0;
		// wait releases this object's monitor so that putFuture can register meanwhile. Nothing
		// here notifies, so each pass lasts the full 50 ms, and 2000 counted passes bound this
		// phase at roughly 100 seconds. An interrupt does not advance the count.
		while(!futureConcurrentMap.containsKey(rawTaskId) && initTaskTry < MAX_TRY) {
			try {
				wait(WAIT_FOR_CHECK);
				++initTaskTry;
			} catch (InterruptedException e) {}
		}

		// The wait timed out with no task entry, so the result is still reported remotely but
		// there is no local Future to drop.
		if(initTaskTry == MAX_TRY && !futureConcurrentMap.containsKey(rawTaskId)) {
			//超时且任务还没有启动
			rpcClientProxy.getSparkRpcClientApi().finishJob(rawTaskId, jobId,toJSON(response));
			return;
		}

		int initJobTry = 0;
		// The second phase waits the same way for this job's Future to appear inside the task's
		// inner map.
		while(!futureConcurrentMap.get(rawTaskId).containsKey(jobId) && initJobTry < MAX_TRY) {
			try {
				wait(WAIT_FOR_CHECK);
				++initJobTry;
			} catch (InterruptedException e) {}
		}

		if(initJobTry == MAX_TRY && !futureConcurrentMap.get(rawTaskId).containsKey(jobId)) {
			//超时且任务还没有启动
			rpcClientProxy.getSparkRpcClientApi().finishJob(rawTaskId, jobId,toJSON(response));
			return;
		}

		// Only the job's Future is removed; an inner map left empty stays until the monitor clears
		// it.
		futureConcurrentMap.get(rawTaskId).remove(jobId);
		rpcClientProxy.getSparkRpcClientApi().finishJob(rawTaskId, jobId,toJSON(response));
	}

	public synchronized void stopFutures(String rawTaskId) {
		if(this.futureConcurrentMap.containsKey(rawTaskId)) {
			for (Future<?> future : this.futureConcurrentMap.get(rawTaskId).values()) {
				try {
					// cancel(true) interrupts running jobs. Failures are ignored so every Future
					// gets a cancel attempt, and the entries remain in the map.
					future.cancel(true);
				} catch (Throwable t) {
				}
			}
		}
	}

	public synchronized void cancelJob(String taskId, String jobId) {
		// Only the remote service is told, with a failure response naming the task; local Futures
		// are untouched here.
		Map<String, Object> failedObj = ResponseBuilder.buildFailed(new AtlasRpcServerException("任务" + taskId + "已被停止!"));
		rpcClientProxy.getSparkRpcClientApi().cancelJob(taskId, jobId, toJSON(failedObj));
	}

	public Map<String, Object> getJobInfo(String jobId) {
		// A blank reply is turned into a failure map instead of an exception.
		String response = rpcClientProxy.getSparkRpcClientApi().getJobReponse("",jobId);
		if(StringUtils.isNotBlank(response)){
			return fromJSON(response);
		}
		return ResponseBuilder.buildFailed(new RuntimeException("无法找到任务id"));
	}

    public ConcurrentMap<String, ConcurrentMap<String, Future<?>>> getFutureConcurrentMap() {
        return futureConcurrentMap;
    }
}
