/*
 * Periodic Quartz job that prunes finished tasks from JobManager's shared Future map. On each run
 * it walks every task id and counts how many consecutive runs found that task's job map missing or
 * empty. When the count reaches three, the task entry and its counter are removed and the removal
 * is logged. A task that holds jobs again resets its counter.
 */
package com.garralin.atlas.web.api.v2.job;

import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class TaskDetialMonitor extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(TaskDetialMonitor.class);
    /**
     * Static, so the consecutive-empty counts persist from one execution to the next.
     */
    private static ConcurrentMap<String, Integer> emptyTaskCounts = new ConcurrentHashMap<>();
    /**
     * Looked up lazily from the bean factory on first execution and then reused.
     */
    private static JobManager jobManager = null;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        try {
            if(jobManager == null) {
                jobManager = AtlasGisToolkitBeanFactory.getBean(JobManager.class);
            }
            List<String> removeList = new ArrayList<>();
            //如果这个taskmap现在是空的，几次检测到，就要把空的key移除
            for(String taskId : jobManager.getFutureConcurrentMap().keySet()) {
                if(jobManager.getFutureConcurrentMap().get(taskId) == null || jobManager.getFutureConcurrentMap().get(taskId).isEmpty()) {
                    Integer acc = 0;
                    if(emptyTaskCounts.containsKey(taskId)){
                        acc = emptyTaskCounts.get(taskId);
                    }
                    acc = acc + 1;
                    // For example, a task found empty on three successive runs goes 1, 2, 3 and is
                    // removed on the third.
                    if(acc >= 3) {//连续出现3次已经完结
                        jobManager.getFutureConcurrentMap().remove(taskId);
                        emptyTaskCounts.remove(taskId);
                        removeList.add(taskId);
                    } else {
                        emptyTaskCounts.put(taskId, acc);
                    }
                    continue;
                }
                // A non-empty sighting clears the streak, so only three consecutive empty runs
                // remove a task.
                if(emptyTaskCounts.containsKey(taskId)) {
                    emptyTaskCounts.remove(taskId);
                }
            }
            if(!removeList.isEmpty()) {
                log.info(String.format("移除任务 %s 成功", StringUtils.join(removeList, ",")));
            }
        } catch (Throwable e) {
            // Every error is caught and logged, so no exception leaves this execution.
            log.error("任务监控线程异常!", e);
        }
    }
}
