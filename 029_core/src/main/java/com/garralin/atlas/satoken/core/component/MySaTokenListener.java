/*
 * Sa-Token listener that tracks online login ids in a static synchronized set and, on login,
 * caches roles and per-role permissions in Sa-Token sessions. doLogin uses BusinessHelper as its
 * source: it writes ROLE_LIST into the account session and PERMISSION_LIST into one custom session
 * per role, keyed "role-" plus the role id. Logout, kickout and replacement remove the id from the
 * set only when no other token remains for it, and online() reports the size of the set.
 */
package com.garralin.atlas.satoken.core.component;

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

import org.springframework.context.annotation.Configuration;

@Configuration
public class MySaTokenListener implements SaTokenListener {

    private static final Log logger = LogFactory.create().createLog(MySaTokenListener.class);
    /**
     * The set is static, so it is shared by every instance. It holds login ids as strings, so an
     * id counts once however many tokens it has.
     */
    private static final Set<String> USER_COUNT_SET = Collections.synchronizedSet(new HashSet<>());

    @Resource
    private BusinessHelper helper;

    @Override
    public void doLogin(String loginType, Object loginId, String tokenValue, SaLoginModel loginModel) {
        logger.info(loginId + " -> 已登录!");
        USER_COUNT_SET.add(String.valueOf(loginId));
		SaSession session = StpUtil.getSessionByLoginId(loginId);
        List<String> roles = helper.getRoles(String.valueOf(loginId));
        session.set("ROLE_LIST", roles);

        // Each role session is shared by every user who has that role, so each login overwrites
        // that role's permission list with the current value from the helper.
        for (String roleId : roles) {
            SaSession roleSession = SaSessionCustomUtil.getSessionById("role-" + roleId);
            List<String> permissions = helper.getPermissions(roleId);
            roleSession.set("PERMISSION_LIST", permissions);
        }
    }

    @Override
    public void doLogout(String loginType, Object loginId, String tokenValue) {
        logger.info(loginId + " -> 已注销登录!");
        removeIfNoOtherToken(loginId, tokenValue);
    }

    private static void removeIfNoOtherToken(Object loginId, String tokenValue) {
        // allMatch is true on an empty list, so the id is also removed when no tokens are listed.
        if (StpUtil.getTokenValueListByLoginId(loginId).stream().allMatch(t -> t.equals(tokenValue))) {
            USER_COUNT_SET.remove(String.valueOf(loginId));
        }
    }

    public void doKickout(String loginType, Object loginId, String tokenValue) { removeIfNoOtherToken(loginId, tokenValue); }

    public void doReplaced(String loginType, Object loginId, String tokenValue) { removeIfNoOtherToken(loginId, tokenValue); }

    public void doDisable(String loginType, Object loginId, String service, int level, long disableTime) { }

    public void doUntieDisable(String loginType, Object loginId, String service) { }

    public void doOpenSafe(String loginType, String tokenValue, String service, long safeTime) { }

    public void doCloseSafe(String loginType, String tokenValue, String service) { }

    public void doCreateSession(String id) { }

    public void doLogoutSession(String id) { }

    public void doRenewTimeout(String tokenValue, Object loginId, long timeout) { }

    public int online() { return USER_COUNT_SET.size(); }
}
