package com.garralin.atlas.map.base.job;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Owns the program's Quartz scheduler and adds cron jobs to it.
 */
public class QuartzManager {

    private static Scheduler scheduler;

    public static synchronized Scheduler getScheduler() throws SchedulerException {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
        }
        return scheduler;
    }

    /**
     * Schedules the job under its name (a job already there under that name is replaced) and starts the scheduler.
     */
    public static void addJob(String jobName, Class<? extends Job> jobClass, String cron) throws SchedulerException {
        Scheduler sched = getScheduler();
        JobKey key = JobKey.jobKey(jobName);
        if (sched.checkExists(key)) {
            sched.deleteJob(key);
        }
        sched.scheduleJob(JobBuilder.newJob(jobClass).withIdentity(key).build(),
                TriggerBuilder.newTrigger().withIdentity(jobName).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
        if (!sched.isStarted()) {
            sched.start();
        }
    }

    public static boolean hasJob(String jobName) throws SchedulerException {
        return getScheduler().checkExists(JobKey.jobKey(jobName));
    }
}
