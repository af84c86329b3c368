/*
 * Quartz job that, on each run, performs one DBPool.removeIfNotUse sweep to close pools idle past
 * their timeout.
 */
package com.garralin.atlas.web.api.v2.pool;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class DBPoolMonitor extends QuartzJobBean {

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        DBPool.removeIfNotUse();
    }
}
