/*
 * Answers job queries and cancellation. Results and cancel bookkeeping go through JobManager,
 * while cancellation also reaches the Spark side through the RPC client proxy. jobDemo is a
 * blocking operation that can be interrupted.
 */
package com.garralin.atlas.web.api.v2.service.impl;

import com.garralin.atlas.common.error.CancelOpException;
import com.garralin.atlas.web.api.v2.component.rpc.RpcClientProxy;
import com.garralin.atlas.web.api.v2.job.JobManager;
import com.garralin.atlas.web.api.v2.service.AtlasServer;
import com.garralin.atlas.web.api.v2.utils.ResponseBuilder;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p> Title: AtlasServerImpl </p>
 * <p> 功能描述: 实现 AtlasServer 接口 </p>
 *
 */
@Service
public class AtlasServerImpl implements AtlasServer {


    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(AtlasServerImpl.class);

    @Autowired
    private JobManager jobManager;


    /**
     * 对rpc进行调用
     */
    @Autowired
    private RpcClientProxy rpcClientProxy;


    @Override
    public Map<String, Object> jobResult(String jobId) {
        return jobManager.getJobInfo(jobId);
    }

    @Override
    public Map<String, Object> canceljob(String rawTaskId, String jobId) {
        log.info("1.设置停止任务的响应信息");
        // The cancel is recorded in JobManager first, then local futures for the task are stopped,
        // then the remote task is cancelled; a failure in any step throws before the later steps
        // run.
        jobManager.cancelJob(rawTaskId, jobId);

        log.info("2.停止异步任务");
        jobManager.stopFutures(rawTaskId);

        log.info("3.通知服务端停止任务");
        rpcClientProxy.getSparkRpcClientApi().cancelTask(rawTaskId);

        return ResponseBuilder.buildSuccess("停止任务成功");
    }



    @Override
    public Map<String, Object> jobDemo(long duration) {
        try{
            System.out.println("算子已启动");
            // Blocks for duration milliseconds. A negative value makes Thread.sleep throw
            // IllegalArgumentException, and an interrupt turns into CancelOpException instead of a
            // normal reply.
            Thread.sleep(duration);
        }catch (InterruptedException interruptedException){
            throw new CancelOpException("线程终止!", Thread.currentThread(), 3);
        }
        return ResponseBuilder.buildSuccess("你好");
    }


}
