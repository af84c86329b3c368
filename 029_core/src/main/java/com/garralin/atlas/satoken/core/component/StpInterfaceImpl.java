/*
 * Gives Sa-Token the roles and permissions of a login id by reading stored session data.
 * getRoleList returns the ROLE_LIST from the account's session. getPermissionList walks those
 * roles and merges the PERMISSION_LIST of each role's custom session, keyed "role-" plus the role
 * id. Both lookups pass false, so a missing session or missing key gives an empty result instead
 * of creating anything.
 */
package com.garralin.atlas.satoken.core.component;

import cn.dev33.satoken.session.SaSession;
import cn.dev33.satoken.session.SaSessionCustomUtil;
import cn.dev33.satoken.stp.StpInterface;
import cn.dev33.satoken.stp.StpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 角色与权限来源: 读取 MySaTokenListener 登录时写入会话的 ROLE_LIST 与各角色会话的 PERMISSION_LIST
 */
@Component
public class StpInterfaceImpl implements StpInterface {

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getPermissionList(Object loginId, String loginType) {
        // The linked set drops a permission that two roles both grant, and keeps first-seen order.
        // For example, roles [a, b] with [x, y] and [y, z] give [x, y, z].
        Set<String> permissions = new LinkedHashSet<>();
        for (String roleId : getRoleList(loginId, loginType)) {
            SaSession roleSession = SaSessionCustomUtil.getSessionById("role-" + roleId, false);
            if (roleSession != null && roleSession.get("PERMISSION_LIST") != null) {
                permissions.addAll((List<String>) roleSession.get("PERMISSION_LIST"));
            }
        }
        return new ArrayList<>(permissions);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getRoleList(Object loginId, String loginType) {
        SaSession session = StpUtil.getSessionByLoginId(loginId, false);
        if (session == null || session.get("ROLE_LIST") == null) {
            return Collections.emptyList();
        }
        return (List<String>) session.get("ROLE_LIST");
    }
}
