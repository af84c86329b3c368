/*
 * Resolves users, roles and permissions for the login endpoints and the Sa-Token listener. Each
 * call is delegated to a Business bean when one exists and is otherwise answered from the
 * garralin.auth properties.
 */
package com.garralin.atlas.satoken.component;

import cn.hutool.crypto.digest.DigestUtil;

import com.garralin.atlas.satoken.dto.SimpleUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class BusinessHelper {

    /**
     * Because this is not required, the helper still works with no Business bean, and each method
     * then falls back to properties.
     */
    @Autowired(required = false)
    private Business business;

    @Autowired
    private Environment environment;

    public SimpleUser getUserByName(String username) {
        if (business != null) {
            return business.getUserByName(username);
        }
        String user = environment.getProperty("garralin.auth.user");
        String pwd = environment.getProperty("garralin.auth.pwd");
        String id = environment.getProperty("garralin.auth.id", "1");
        String encrypt = environment.getProperty("garralin.auth.encrypt", "md5");
        if (user != null && pwd != null && user.equals(username)) {
            // The configured plain password is hashed with garralin.auth.encrypt on every lookup,
            // so the stored and submitted values are both hex digests. With the defaults, the id
            // is "1".
            return SimpleUser.builder().id(id).username(user).password(DigestUtil.digester(encrypt).digestHex(pwd)).build();
        }
        return null;
    }

    public List<String> getPermissions(String roleId) {
        if (business != null) {
            return business.getPermissions(roleId);
        }
        String defaultRoles = environment.getProperty("garralin.auth.permissions", "*");
        // The list is split on commas without trimming, so "a, b" yields "a" and " b"; the "*"
        // default gives a single-entry list.
        return Arrays.stream(defaultRoles.split(",")).collect(Collectors.toList());
    }
    public List<String> getRoles(String loginId) {
        if (business != null) {
            return business.getRoles(loginId);
        }
        String defaultPermissions = environment.getProperty("garralin.auth.roles", "*");
        // In the fallback the loginId is ignored: every user gets the same list, which is "*" by
        // default.
        return Arrays.stream(defaultPermissions.split(",")).collect(Collectors.toList());
    }
}
