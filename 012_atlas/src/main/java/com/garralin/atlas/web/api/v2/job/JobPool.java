/*
 * Spring component that publishes three fixed-size thread pools as named beans, each built with a
 * thread factory named after its bean. Because each bean's destroy method is shutdownNow, closing
 * the context interrupts running tasks and discards queued ones instead of letting them finish.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.web.api.v2.utils.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class JobPool {

    /**
     * This one property sizes all three pools, so each pool gets the same number of threads.
     */
    @Value("${async.job.threads.num}")
    private Integer nThread;

    @Bean(value = "asyncJobPool",destroyMethod = "shutdownNow")
    public ExecutorService getThreadPool(){
        return Executors.newFixedThreadPool(nThread, ThreadFactoryBuilder.getNamedThreadFactory("asyncJobPool"));
    }

    @Bean(value = "rpcClientPool",destroyMethod = "shutdownNow")
    public ExecutorService getRpcClientPool(){
        return Executors.newFixedThreadPool(nThread, ThreadFactoryBuilder.getNamedThreadFactory("rpcClientPool"));
    }


    @Bean(value = "rpcServerPool",destroyMethod = "shutdownNow")
    public ExecutorService getRpcServerPool(){
        return Executors.newFixedThreadPool(nThread, ThreadFactoryBuilder.getNamedThreadFactory("rpcServerPool"));
    }

}
