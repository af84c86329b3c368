/*
 * Runs startup work once Spring has built this bean. It adds the dataset status check job on a
 * Quartz cron that fires every five seconds, then asks the mask service to register its service. A
 * failure in either call propagates and stops the context from starting.
 */
package com.garralin.atlas.map;

import com.garralin.atlas.map.base.job.QuartzManager;
import com.garralin.atlas.map.data.service.IMaskService;
import com.garralin.atlas.map.datasource.job.DataSetCheckJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class AppInitializingBean  implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(AppInitializingBean.class);

    final IMaskService maskService;



    public AppInitializingBean( IMaskService maskService) {
        this.maskService = maskService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        QuartzManager.addJob("DATASET_STATUS_CHECK_JOB", DataSetCheckJob.class, "*/5 * * * * ?");
        maskService.registryService();
    }
}
