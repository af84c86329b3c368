/*
 * Defines two durable Quartz jobs, TaskDetialMonitor and DBPoolMonitor, each with a trigger that
 * fires it every N seconds forever. N comes from properties, with defaults of 10 and 60 seconds.
 */
package com.garralin.atlas.web.api.v2.config;

import com.garralin.atlas.web.api.v2.job.TaskDetialMonitor;
import com.garralin.atlas.web.api.v2.pool.DBPoolMonitor;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Schedules the two Quartz monitors: the task future cleanup and the idle database pool cleanup.
 */
@Configuration
public class QuartzMonitorConfig {

    @Value("${atlas.monitor.task.interval.seconds:10}")
    private int taskMonitorInterval;

    @Value("${atlas.monitor.dbpool.interval.seconds:60}")
    private int dbPoolMonitorInterval;

    @Bean
    public JobDetail taskDetialMonitorDetail() {
        // storeDurably keeps the job stored in the scheduler even while no trigger points at it.
        return JobBuilder.newJob(TaskDetialMonitor.class).withIdentity("taskDetialMonitor").storeDurably().build();
    }

    @Bean
    public Trigger taskDetialMonitorTrigger() {
        // In a @Configuration class the call to taskDetialMonitorDetail() yields the Spring bean,
        // so the trigger targets that same job; with no property set it fires every 10 seconds.
        return TriggerBuilder.newTrigger().forJob(taskDetialMonitorDetail()).withIdentity("taskDetialMonitorTrigger")
                .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(taskMonitorInterval)).build();
    }

    @Bean
    public JobDetail dbPoolMonitorDetail() {
        return JobBuilder.newJob(DBPoolMonitor.class).withIdentity("dbPoolMonitor").storeDurably().build();
    }

    @Bean
    public Trigger dbPoolMonitorTrigger() {
        // Same pattern as the task monitor; with no property set it fires every 60 seconds.
        return TriggerBuilder.newTrigger().forJob(dbPoolMonitorDetail()).withIdentity("dbPoolMonitorTrigger")
                .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(dbPoolMonitorInterval)).build();
    }
}
