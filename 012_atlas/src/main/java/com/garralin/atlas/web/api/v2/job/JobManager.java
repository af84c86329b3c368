/*
 * Tracks asynchronous jobs per task and relays their lifecycle to a Spark RPC client. putFuture
 * records each running Future under its task and job ids, finishJob waits for that record, removes
 * it and reports the result, and stopFutures cancels a task's Futures. Every change to the map
 * happens inside synchronized methods of this instance.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.data.vector.spark.common.rpc.server.AtlasRpcServerException;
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
    public static final String JOB_ID = "jobid";
    public static final String TASK_ID = "taskid";
    /**
     * Source of job ids when the request has none; yields 0, 1, 2 and so on for the life of this
     * bean.
     */
    private final AtomicInteger autoId = new AtomicInteger(0);
    @Autowired
    private RpcClientProxy rpcClientProxy;
    /**
     * rawTaskId to (jobId to Future); a task entry exists only while it holds at least one job.
     */
    private ConcurrentMap<String, ConcurrentMap<String, Future<?>>> futureConcurrentMap = new ConcurrentHashMap<>();

    public String getJobId(HttpServletRequest request){
        String jobId = request.getParameter(JOB_ID);
        if(StringUtils.isBlank(jobId)){
            // A blank or missing jobid gets the next counter value, so the first two such requests
            // get 0 and 1.
            jobId = Integer.toString(autoId.getAndIncrement());
        }
        return jobId;
    }

    public String getTaskId(HttpServletRequest request){
        String taskId = request.getParameter(TASK_ID);
        // Unlike jobid, taskid has no fallback: a blank value fails the request.
        if(StringUtils.isBlank(taskId)){
            throw new RuntimeException("无法获取请求的taskid!");
        }
        return taskId;
    }

    @SneakyThrows
    public String toJSON(Map<String, Object> map){
        return AtlasGisToolkitBeanFactory.getObjectMapper().writeValueAsString(map);
    }

    @SneakyThrows
    public Map<String, Object> fromJSON(String jsonString){
        // Raw Map cast; values are whatever Jackson maps JSON to, such as nested Maps and Lists.
        return (Map) AtlasGisToolkitBeanFactory.getObjectMapper().readValue(jsonString, Map.class);
    }

    public String startJob(String rawTaskId, String jobId, Map<String, Object> response){
        // The response map is serialized to JSON before the RPC call, and the call's string result
        // is returned unchanged.
        return this.rpcClientProxy.getSparkRpcClientApi().startJob(rawTaskId, jobId, toJSON(response));
    }

    /**
     * Synchronized so creating the per-task map cannot race finishJob; a repeated jobId replaces
     * the earlier Future.
     */
    public synchronized void putFuture(String rawTaskId, String jobId, Future<?> future){
        ConcurrentMap<String, Future<?>> futureMap ;
        if(!this.futureConcurrentMap.containsKey(rawTaskId)){
            futureMap = new ConcurrentHashMap<>();
            this.futureConcurrentMap.put(rawTaskId, futureMap);
        }else{
            futureMap = this.futureConcurrentMap.get(rawTaskId);
        }
        futureMap.put(jobId, future);
    }

    public synchronized void finishJob(String rawTaskId, String jobId, Map<String, Object> response){
        final int WAIT_FOR_CHECK = 50;
        // wait releases this monitor so putFuture can store the entry, and the condition is
        // rechecked every 50 ms; interrupts are swallowed, so this blocks until the pair has been
        // put.
        while(!this.futureConcurrentMap.containsKey(rawTaskId)){
            //等待putFuture执行完成, wait期间释放锁以便putFuture能够执行
            try{
                wait(WAIT_FOR_CHECK);
            }catch (InterruptedException interruptedException){
                //ignored
            }
        }
        while(!this.futureConcurrentMap.containsKey(rawTaskId) || !this.futureConcurrentMap.get(rawTaskId).containsKey(jobId)){
            //等待putFuture执行完成, wait期间释放锁以便putFuture能够执行
            try{
                wait(WAIT_FOR_CHECK);
            }catch (InterruptedException interruptedException){
                //ignored
            }
        }
        this.futureConcurrentMap.get(rawTaskId).remove(jobId);
        // Dropping the emptied task entry keeps task entries non-empty.
        if(this.futureConcurrentMap.get(rawTaskId).isEmpty()){
            //清除没有future的task
            this.futureConcurrentMap.remove(rawTaskId);
        }
        // The RPC finish call runs while this monitor is still held, so other synchronized calls
        // wait for it.
        this.rpcClientProxy.getSparkRpcClientApi().finishJob(rawTaskId, jobId, toJSON(response));
    }

    public synchronized void stopFutures(String rawTaskId){
        if(this.futureConcurrentMap.containsKey(rawTaskId)){
            for(Future<?> future : this.futureConcurrentMap.get(rawTaskId).values()){
                try{
                    // cancel(true) interrupts a running job; errors are ignored so the remaining
                    // Futures are still cancelled, and entries stay until finishJob removes them.
                    future.cancel(true);
                }catch (Throwable e){
                    //ignored.
                }
            }
        }
    }

    public synchronized void cancelJob(String taskId, String jobId){
        // Only the RPC side is told, with a failed response naming the task; local Futures are
        // untouched.
        Map<String, Object> failedObj = ResponseBuilder.buildFailed(new AtlasRpcServerException("任务"+taskId+"已被停止!"));
        this.rpcClientProxy.getSparkRpcClientApi().cancelJob(taskId, jobId, toJSON(failedObj));
    }

    public Map<String, Object> getJobInfo(String jobId){
        String response = rpcClientProxy.getSparkRpcClientApi().getJobReponse("", jobId);
        // A blank or null reply becomes a failed response instead of a parse error.
        if(StringUtils.isNotBlank(response)){
            return fromJSON(response);
        }else{
            return ResponseBuilder.buildFailed(new RuntimeException("无法找到任务id"));
        }
    }
}
