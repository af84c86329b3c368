/*
 * Optional lookup contract; when a bean implements it, BusinessHelper uses it for users, roles and
 * per-role permissions instead of configuration properties.
 */
package com.garralin.atlas.satoken.component;

import com.garralin.atlas.satoken.dto.SimpleUser;

import java.util.List;

public interface Business {

    // 根据用户名获取用户信息
    SimpleUser getUserByName(String username);

    // 根据 loginId 获取其拥有的角色列表
    List<String> getRoles(String loginId);

    // 根据角色id 获取其拥有的权限码集合
    List<String> getPermissions(String roleId);
}
