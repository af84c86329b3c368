/*
 * Spring service for job control: it reads job state from the job manager, cancels work, and
 * offers a demo operation that sleeps. Cancellation first stops the task on the Spark side through
 * the RPC client, then tells the job manager about the taskId and jobId pair.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.exception.AtlasException;
import com.garralin.atlas.web.api.v2.job.JobManager;
import com.garralin.atlas.web.api.v2.service.AtlasServer;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AtlasServerImpl implements AtlasServer {

    @Autowired
    private JobManager jobManager;

    @Autowired
    private RpcClientProxy rpcClientProxy;

    @Override
    public Map<String, Object> jobResult(String jobId) {
        return jobManager.getJobInfo(jobId);
    }

    @Override
    public Map<String, Object> canceljob(String taskId, String jobId) {
        // The remote task is stopped by taskId before the job manager is told. If this RPC call
        // throws, the job manager is never updated.
        rpcClientProxy.getSparkRpcClientApi().cancelTask(taskId);
        jobManager.cancelJob(taskId, jobId);
        return ResponseBuilder.buildSuccess("停止任务成功");
    }

    @Override
    public Map<String, Object> jobDemo(long duration) {
        try {
            System.out.println("算子已启动");
            Thread.sleep(duration);
        } catch (InterruptedException interruptedException) {
            // An interrupt during the sleep comes out as an AtlasException instead of the success
            // response.
            throw new AtlasException("线程终止!");
        }
        return ResponseBuilder.buildSuccess("你好");
    }
}
