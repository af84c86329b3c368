/*
 * Pluggable source of users, role permissions, login roles and app entries; BusinessHelper
 * delegates to it when such a bean exists.
 */
package com.garralin.atlas.satoken.core.component;

import com.garralin.atlas.satoken.core.dto.App;
import com.garralin.atlas.satoken.core.dto.SimpleUser;

import java.util.List;

public interface Business {

    SimpleUser getUserByName(String username);

    List<String> getPermissions(String roleId);

    List<String> getRoles(String loginId);

    List<App> getApps(List<String> urls);
}
