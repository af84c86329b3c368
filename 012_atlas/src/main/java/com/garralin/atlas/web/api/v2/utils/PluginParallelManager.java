/*
 * Limits how many runs of the same plugin execute at once. Each plugin name gets a fair bounded
 * queue used as a counting semaphore: runPlugin puts a token before running and polls it
 * afterwards. The job's state in JobManager is checked both before and after waiting.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.common.config.AtlasSystemProperties;
import com.garralin.atlas.web.api.v2.job.JobManager;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginParallelManager {
    // 并发控制多核运行的插件
    private static ConcurrentMap<String, ArrayBlockingQueue<Integer>> parallelManagerMap = new ConcurrentHashMap<String, ArrayBlockingQueue<Integer>>();
    private static Logger logger = LoggerFactory.getLogger((PluginParallelManager.class));

    /**
     * Read once at class load, this sets the capacity of every plugin's queue; a value below 1
     * makes queue creation throw IllegalArgumentException.
     */
    private static final Integer PARALLEL_NUM = Integer.parseInt(AtlasSystemProperties.getProperty("atlas.plugin.parallel.num", "1"));

    public static <T> T runPlugin(String pluginName, Function<Object[], T> pluginFunction, Object[] pluginParams, JobManager jobManager, String jobId, String taskId) {
        ArrayBlockingQueue<Integer> parallerManager = parallelManagerMap.computeIfAbsent(pluginName, (s) -> new ArrayBlockingQueue<>(PARALLEL_NUM, true));

        if (checkPluginIsRunning(jobManager, jobId)) { //如果状态仍为running则开始试图向队列添加当前插件
            try {
                logger.info("并发控制任务:" + jobId + "准备启动!");
                // Blocks while PARALLEL_NUM runs of this plugin hold tokens; fairness admits
                // waiters in arrival order.
                parallerManager.put(1);
                logger.info("并发控制任务:" + jobId + "已启动!");
            } catch (InterruptedException e) {
                throw new RuntimeException("无法添加到运行中队列");
            }

            try {
                // The job's state is checked again because it may have been stopped while this
                // call waited for a slot.
                if (checkPluginIsRunning(jobManager, jobId)) {
                    return pluginFunction.apply(pluginParams);
                }
            } finally {
                try {
                    logger.info("并发控制任务:" + jobId + "已完成!");
                    // Releases the slot even if the plugin throws; a job found stopped after
                    // waiting also releases it here and then reaches the exception below.
                    parallerManager.poll();
                } catch (Throwable e) {

                }
            }

        }
        throw new RuntimeException("任务: " + taskId + ", 工作项: " + jobId + " 已停止!");
    }

    public static boolean checkPluginIsRunning(JobManager jobManager, String jobId) {
        boolean isRunning = false;

        Map<String, Object> jobResponse = jobManager.getJobInfo(jobId);
        if (ResponseBuilder.STATE_RUNNING.equals(jobResponse.get(ResponseBuilder.STATE))) {
            isRunning = true;
        }
        return isRunning;
    }

}
