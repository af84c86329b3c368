/*
 * Data access contract for users, tenants, user-tenant links, password checks and SSO apps. One
 * implementation exists per data mode, and BusinessFactory selects which one is used.
 */
package com.garralin.atlas.ssoserver.service;

import com.garralin.atlas.ssoserver.po.App;
import com.garralin.atlas.ssoserver.po.Tenant;
import com.garralin.atlas.ssoserver.po.User;
import com.garralin.atlas.ssoserver.po.UserTenant;

import java.util.List;

public interface BusinessService {
    User findByUsername(String username);
    User findUserById(String id);

    int insertUser(User user);

    List<Tenant> findTenantByClient(String client);

    List<UserTenant> findUserTenantByUserId(String userId);

    boolean isPwdValid(User user, String pwd);

    List<App> listApp();
}
