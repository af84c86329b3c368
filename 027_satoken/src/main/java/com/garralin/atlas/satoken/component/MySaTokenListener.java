/*
 * Handles Sa-Token login lifecycle events to keep a process-wide set of online login ids and to
 * load role and permission lists into sessions. On login it adds the id and writes the user's
 * roles into the account session under ROLE_LIST. For each role it then writes that role's
 * permissions into a custom session named role-<id> under PERMISSION_LIST. Logout, kickout and
 * replacement remove the id only when no other token for it remains, and online reports the size
 * of the set.
 */
package com.garralin.atlas.satoken.component;

import cn.dev33.satoken.listener.SaTokenListener;
import cn.dev33.satoken.session.SaSession;
import cn.dev33.satoken.session.SaSessionCustomUtil;
import cn.dev33.satoken.stp.SaLoginModel;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class MySaTokenListener implements SaTokenListener {

    private static final Log logger = LogFactory.create().createLog(MySaTokenListener.class);
    // 用户id集合 用于判断在线用户数量
    private final static Set<String> USER_COUNT_SET = Collections.synchronizedSet(new HashSet<>());

    @Resource
    private BusinessHelper helper;

    /**
     * 每次登录时触发
     */
    @Override
    public void doLogin(String loginType, Object loginId, String tokenValue, SaLoginModel loginModel) {
        logger.info(loginId + " -> 已登录!", new Object[0]);
        USER_COUNT_SET.add(String.valueOf(loginId));
        // 获取该用户的session,并写入该用户的所拥有的角色与相应的权限
        SaSession session = StpUtil.getSessionByLoginId(loginId);

        // 获取登录人角色列表
        List<String> roles = helper.getRoles(String.valueOf(loginId));

        // 写入session中
        session.set("ROLE_LIST", roles);

        // 根据角色获取相应的权限列表,写入到rolesession中
        for (String roleId : roles) {
            // Role sessions are shared by every user who holds the role, so each login overwrites
            // that role's permission list with a fresh lookup.
            SaSession roleSession = SaSessionCustomUtil.getSessionById("role-" + roleId);
            List<String> permissions = helper.getPermissions(roleId);
            roleSession.set("PERMISSION_LIST", permissions);
        }
    }

    /**
     * 每次注销时触发
     */
    @Override
    public void doLogout(String loginType, Object loginId, String tokenValue) {
        logger.info(loginId + " -> 已注销登录!", new Object[0]);
        removeIfNoOtherToken(loginId, tokenValue);
    }

    private static void removeIfNoOtherToken(Object loginId, String tokenValue) {
        List<String> tokens = StpUtil.getTokenValueListByLoginId(loginId);
        // allMatch is also true for an empty list, so the id is dropped when this event's token
        // was the last one or none remain. For example, tokens [a, b] with tokenValue a keep the
        // id.
        if (tokens.stream().allMatch(t -> t.equals(tokenValue))) {
            USER_COUNT_SET.remove(String.valueOf(loginId));
        }
    }

    /**
     * 每次被踢下线时触发
     */
    @Override
    public void doKickout(String loginType, Object loginId, String tokenValue) {
        removeIfNoOtherToken(loginId, tokenValue);
    }

    /**
     * 每次被顶下线时触发
     */
    @Override
    public void doReplaced(String loginType, Object loginId, String tokenValue) {
        removeIfNoOtherToken(loginId, tokenValue);
    }

    /**
     * 每次被封禁时触发
     */
    @Override
    public void doDisable(String loginType, Object loginId, String service, int level, long disableTime) {
    }

    /**
     * 每次被解封时触发
     */
    @Override
    public void doUntieDisable(String loginType, Object loginId, String service) {
    }

    /**
     * 每次二级认证时触发
     */
    @Override
    public void doOpenSafe(String loginType, String tokenValue, String service, long safeTime) {
    }

    /**
     * 每次退出二级认证时触发
     */
    @Override
    public void doCloseSafe(String loginType, String tokenValue, String service) {
    }

    /**
     * 每次创建Session时触发
     */
    @Override
    public void doCreateSession(String id) {
    }

    /**
     * 每次注销Session时触发
     */
    @Override
    public void doLogoutSession(String id) {
    }

    /**
     * 每次Token续期时触发
     */
    @Override
    public void doRenewTimeout(String tokenValue, Object loginId, long timeout) {
    }

    /**
     * 返回当前登录用户数量
     *
     * @return 用户数量
     */
    public int online() {
        // Counts distinct login ids, not tokens: one user logged in from two devices counts once.
        return USER_COUNT_SET.size();
    }
}
