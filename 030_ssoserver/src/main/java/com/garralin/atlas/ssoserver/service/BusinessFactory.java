/*
 * Chooses at startup which BusinessService backs the server, based on whether a uis_user table
 * exists, and forwards user, tenant and app queries to it. It also adds SSO clients to and removes
 * them from Sa-Token's server config when AppListener reports app changes. The forwarding methods
 * depend on service, which setService fills once after injection.
 */
package com.garralin.atlas.ssoserver.service;

import cn.dev33.satoken.sso.SaSsoManager;
import cn.dev33.satoken.sso.config.SaSsoClientModel;
import cn.dev33.satoken.sso.config.SaSsoServerConfig;
import cn.hutool.db.Db;
import cn.hutool.db.Entity;
import cn.hutool.log.StaticLog;

import com.garralin.atlas.ssoserver.constant.DataMode;
import com.garralin.atlas.ssoserver.po.App;
import com.garralin.atlas.ssoserver.po.Tenant;
import com.garralin.atlas.ssoserver.po.User;
import com.garralin.atlas.ssoserver.po.UserTenant;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class BusinessFactory {

    @Resource
    private DataSource dataSource;

    @Resource
    UisService uisService;
    @Resource
    JckjService jckjService;

    /**
     * Set once by setService to uisService or jckjService; every forwarding method below goes
     * through it.
     */
    private BusinessService service;


    /**
     * Reads as uis until setService runs; after that it matches the chosen service.
     */
    private DataMode dataMode = DataMode.uis;

    public DataMode dataMode() {
        return dataMode;
    }

    public void removeClient(App app) {
        SaSsoServerConfig serverConfig = SaSsoManager.getServerConfig();

        serverConfig.getClients().remove(app.getAppId());
        StaticLog.info("sso-server移除client : " + app.getAppId());
    }

    /**
     * Each client uses the server-wide allowed URLs and the app's secret as its secret key, with
     * push disabled. The client name is the app id, the same key removeClient removes by.
     */
    public void addClient(App app) {
        SaSsoServerConfig serverConfig = SaSsoManager.getServerConfig();

        SaSsoClientModel clientModel = new SaSsoClientModel();
        clientModel.setClient(app.getAppId());
        clientModel.setAllowUrl(serverConfig.getAllowUrl());
        clientModel.setIsPush(false);
        clientModel.setSecretKey(app.getAppSecret());

        StaticLog.info("sso-server添加client : " + app.getAppId());
        serverConfig.addClient(clientModel);

    }

    public List<App> listApp() {
        return service.listApp();
    }

    // 根据 uis 用户表是否存在决定数据模式
    @PostConstruct
    private void setService() {
        // Any database without a table named uis_user gets jckj mode. The query has no schema
        // filter, so a uis_user table in any schema visible to the connection selects uis mode.
        if (isTableExists("uis_user")) {
            dataMode = DataMode.uis;
            service = uisService;
        } else {
            dataMode = DataMode.jckj;
            service = jckjService;
        }
        StaticLog.info("当前数据模式 : " + dataMode);
    }


    /**
     * Counts the matching rows in information_schema.tables, and any count of 1 or more means
     * true. A SQL error is logged and rethrown unchecked, which stops bean creation during
     * startup.
     */
    public boolean isTableExists(String tableName) {
        String sql = "select count(*) as count from information_schema.tables where table_name = ?";
        try {
            Entity entity = Db.use(dataSource).queryOne(sql, tableName);
            return entity.getLong("count") > 0L;
        } catch (SQLException e) {
            StaticLog.error("校验表失败 : " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }


    public User findUserByName(String name) {
        return service.findByUsername(name);
    }

    public User findUserById(String id) {
        return service.findUserById(id);
    }

    public int insertUser(User user) {
        return service.insertUser(user);
    }

    public List<Tenant> findTenantByClient(String client) {
        return service.findTenantByClient(client);
    }

    public List<UserTenant> findUserTenantByUserId(String userId) {
        return service.findUserTenantByUserId(userId);
    }

    public boolean isPwdValid(User user, String pwd) {
        return service.isPwdValid(user, pwd);
    }

}
