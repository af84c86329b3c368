package com.garralin.atlas.ssoserver.controller;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.sso.message.SaSsoMessage;
import cn.dev33.satoken.sso.processor.SaSsoServerProcessor;
import cn.dev33.satoken.sso.template.SaSsoServerTemplate;
import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.atlas.ssoserver.config.AtlasConfig;
import com.garralin.atlas.ssoserver.constant.DataMode;
import com.garralin.atlas.ssoserver.po.Tenant;
import com.garralin.atlas.ssoserver.po.User;
import com.garralin.atlas.ssoserver.po.UserTenant;
import com.garralin.atlas.ssoserver.service.BusinessFactory;
import com.garralin.atlas.ssoserver.service.UisService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
public class SsoServerController {
    /**
     * A client whose name matches one of these gets its own login page folder; any other client
     * value falls back to the configured default theme.
     */
    private final static List<String> themes = ListUtil.of("flighthub", "onemap", "default", "webstore");

    @Resource
    private AtlasConfig atlasConfig;

    @Resource
    private BusinessFactory businessFactory;

    @Resource
    private UisService uisService;

    /**
     * Parallel lists that are filled only in uis mode when all three defaults are set. Index i of
     * each list describes one default assignment, so their sizes must match. In jckj mode they
     * stay null.
     */
    private List<String> deptIds;
    private List<String> orgIds;
    private List<String> tenantIds;


    /**
     * Runs after injection. Example: defaultOrgs "o1,o2", defaultDepts "d1,d2" and defaultTenants
     * "t1" give sizes 2, 2 and 1, so Assert.state throws an IllegalStateException and bean
     * creation stops.
     */
    @PostConstruct
    private void checkUisConfig() {
        if (businessFactory.dataMode() != DataMode.uis) {
            return;
        }
        String defaultOrgs = atlasConfig.getDefaultOrgs();
        String defaultDepts = atlasConfig.getDefaultDepts();
        String defaultTenants = atlasConfig.getDefaultTenants();

        if (StrUtil.isAllNotBlank(defaultOrgs, defaultDepts, defaultTenants)) {
            // Each part is trimmed and empty parts are dropped, so "a, ,b" yields two ids.
            orgIds = StrUtil.split(defaultOrgs, ",", true, true);
            deptIds = StrUtil.split(defaultDepts, ",", true, true);
            tenantIds = StrUtil.split(defaultTenants, ",", true, true);
            Assert.state(deptIds.size() == tenantIds.size() && orgIds.size() == deptIds.size(),
                    "默认租户配置有误");
        } else {
            StaticLog.warn("无默认租户相关配置");
        }
    }

    /**
     * SSO-Server端：处理所有SSO相关请求
     */
    @RequestMapping("/sso/*")
    public Object ssoRequest() {
        // Sa-Token routes the request by its path to the matching SSO step, which calls the
        // strategies and handlers registered in configSso.
        return SaSsoServerProcessor.instance.dister();
    }

    /**
     * 配置单点登陆整体逻辑
     */
    @Autowired
    private void configSso(SaSsoServerTemplate ssoServerTemplate) {
        // 登录相关配置
        ssoServerTemplate.strategy.notLoginView = () -> {
            // The client query parameter picks the theme folder. For example, client=onemap
            // renders onemap/login.html, while an unknown or missing client renders the default
            // theme's page.
            String client = SaHolder.getRequest().getParam("client");
            String theme = themes.contains(client) ? client : atlasConfig.getDefaultTheme();
            Map<String, Object> model = new HashMap<>();
            return new ModelAndView(theme + "/login.html", model);
        };
        // Checks the name first, then the password, through the active data mode. On success it
        // logs in with the user id and returns the token info; the two error messages tell the
        // caller which step failed.
        ssoServerTemplate.strategy.doLoginHandle = (name, pwd) -> {
            User user = businessFactory.findUserByName(name);
            if (user == null) {
                return SaResult.error("用户不存在！");
            }
            if (!businessFactory.isPwdValid(user, pwd)) {
                return SaResult.error("密码错误！");
            }
            StpUtil.login(user.getId());
            return SaResult.data(StpUtil.getTokenInfo());
        };

        // 配置单点登陆相关接口
        ssoServerTemplate.messageHolder
                .addHandle("userinfo", (ssoTemplate, message) -> {
                    // Answers a client's user info request with the stored user for loginId, with
                    // the password cleared. The data is null when no user matches.
                    User user = getSsoUser(message.get("loginId"));
                    return SaResult.data(user);
                })
                .addHandle("tenantInfo", (ssoTemplate, message) -> {
                    // Returns the tenants of the requesting client, narrowed to those the user
                    // belongs to.
                    return SaResult.data(getTenants(message.get("loginId")));
                })
                .addHandle("saveUser", (ssoTemplate, message) -> {
                    // message 为用户数据
                    // 同步用户基本信息、用户租户信息
                    return saveUser(message.get("User"));
                })
                .addHandle("restLogin", (ssoTemplate, message) -> {
                    // message 中有用户名和密码信息
                    return restLogin(message);
                })
        ;

    }

    /**
     * Runs the same doLoginHandle set in configSso, so a login sent as a message gets the same
     * checks, login and result as the form login.
     */
    private SaResult restLogin(SaSsoMessage message) {
        String username = message.getString("username");
        String password = message.getString("password");
        return (SaResult) SaSsoServerProcessor.instance.ssoServerTemplate.strategy.doLoginHandle.apply(username, password);
    }

    /**
     * Parses the message payload into a User and inserts it unless a user with that id already
     * exists. An existing user is not updated, but it still goes on to the linking step. In uis
     * mode with defaults, each index links the user to one tenant and one org/dept pair, and links
     * that already exist are skipped, so repeated calls add nothing twice. The first failed insert
     * returns an error at once, and earlier inserts stay in place.
     */
    private SaResult saveUser(Object User) {
        User user = JSONUtil.toBean(JSONUtil.parseObj(User), User.class);
        User userById = businessFactory.findUserById(user.getId());
        if (userById != null) {
            StaticLog.warn("用户已存在, 跳过同步 : " + userById.getUsername());
        } else {
            int count = businessFactory.insertUser(user);
            if (count <= 0) {
                return SaResult.error("保存用户失败 : " + user.getId());
            }
        }
        // tenantIds is non-empty only after checkUisConfig passed its size assertion, so
        // orgIds.get(i) and deptIds.get(i) below stay in range.
        if (CollectionUtil.isNotEmpty(tenantIds) && businessFactory.dataMode() == DataMode.uis) {
            for (int i = 0; i < tenantIds.size(); i++) {
                String tenantId = tenantIds.get(i);
                long count = uisService.countUserTenant(user.getId(), tenantId);
                if (count == 0L) {
                    long result = uisService.insertUserTenant(user.getId(), tenantId);
                    if (result <= 0L) {
                        return SaResult.error("用户关联租户失败 : " + user.getId());
                    }
                }
                // 添加用户与部门关联信息
                String orgId = orgIds.get(i);
                String deptId = deptIds.get(i);
                long count1 = uisService.countUserOrgDept(user.getId(), orgId, deptId);
                if (count1 == 0L) {
                    long result1 = uisService.insertUserOrgDept(user.getId(), orgId, deptId);
                    if (result1 <= 0L) {
                        return SaResult.error("用户关联单位失败 : " + user.getId());
                    }
                }
            }
        }
        return SaResult.ok("保存用户成功");
    }

    @Nullable
    private User getSsoUser(Object loginId) {
        // Lookup is by id because login stores user.getId() as the loginId.
        User user = businessFactory.findUserById(String.valueOf(loginId));
        if (user != null) {
            user.setPassword(null);
        }
        return user;
    }

    @NotNull
    private List<Tenant> getTenants(Object loginId) {
        // When the request has no client parameter, Assert.notEmpty throws and
        // GlobalExceptionHandler turns the exception into an error result.
        String client = SaHolder.getRequest().getParam("client");
        Assert.notEmpty(client, "client信息为空");
        List<Tenant> Tenants = businessFactory.findTenantByClient(client);
        if (Tenants.isEmpty()) {
            return Collections.emptyList();
        }
        // With no loginId the client's full tenant list is returned; otherwise the result is the
        // intersection with the user's memberships. Example: client tenants A, B and C with user
        // memberships B and D give [B].
        if (ObjectUtil.isEmpty(loginId)) {
            return Tenants;
        }
        List<UserTenant> userTenants = businessFactory.findUserTenantByUserId(String.valueOf(loginId));
        if (userTenants.isEmpty()) {
            return Collections.emptyList();
        }
        Set<String> tenantIds = userTenants.stream()
                .map(UserTenant::getTenantId)
                .collect(Collectors.toSet());
        return Tenants.stream().filter(ut -> tenantIds.contains(ut.getId())).collect(Collectors.toList());
    }

}
