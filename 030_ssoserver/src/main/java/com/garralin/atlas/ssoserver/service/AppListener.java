/*
 * Keeps Sa-Token's SSO client list in step with the app rows in the database. init syncs once
 * right away and then schedules the same sync with Hutool cron. Each run compares the current rows
 * with the previous snapshot in apps, removing clients that are gone and adding new ones.
 */
package com.garralin.atlas.ssoserver.service;

import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.garralin.atlas.ssoserver.po.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AppListener {
    @Resource
    private BusinessFactory businessFactory;
    private List<App> apps = new ArrayList<>();

    public void init() {
        checkApp();

        // The five-field pattern runs every minute; when the scheduler matches seconds, the
        // six-field pattern runs every 15 seconds instead.
        String schedulingPattern = "0/1 * * * ?";
        if (CronUtil.getScheduler().isMatchSecond()) {
            schedulingPattern = "0/15 * * * * ?";
        }
        CronUtil.schedule(schedulingPattern, (Task) this::checkApp);
        if (!CronUtil.getScheduler().isStarted()) {
            CronUtil.start(true);
        }
    }

    private void checkApp() {
        List<App> nowApps = businessFactory.listApp();
        HashSet<App> deleteTenants = new HashSet<>(apps);
        deleteTenants.removeAll(new HashSet<>(nowApps));
        deleteTenants.forEach(app -> businessFactory.removeClient(app));

        HashSet<App> addTenants = new HashSet<>(nowApps);
        addTenants.removeAll(new HashSet<>(apps));
        addTenants.forEach(app -> businessFactory.addClient(app));

        // The snapshot is replaced last, so the next run compares against this run's rows.
        apps = nowApps;
    }
}
