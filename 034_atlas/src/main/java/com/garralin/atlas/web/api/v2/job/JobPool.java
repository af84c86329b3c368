/*
 * Exposes two Spring-managed fixed thread pools, one for async jobs and one for RPC clients, each
 * sized by the async.job.threads.num property, so a value of 4 gives eight threads in total; both
 * are stopped with shutdownNow when the context closes.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.web.api.v2.utils.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * @ClassName JobPool
 * @Description 异步任务线程池
 **/
@Component
public class JobPool {

    @Value("${async.job.threads.num}")
    private Integer nThread;

    @Bean(value = "asyncJobPool", destroyMethod = "shutdownNow")
    public ExecutorService getThreadPool() {
        return Executors.newFixedThreadPool(this.nThread, ThreadFactoryBuilder.getNamedThreadFactory("asyncJobPool"));
    }

    @Bean(value = "rpcClientPool", destroyMethod = "shutdownNow")
    public ExecutorService getRpcClientPool() {
        return Executors.newFixedThreadPool(this.nThread, ThreadFactoryBuilder.getNamedThreadFactory("rpcClientPool"));
    }
}
