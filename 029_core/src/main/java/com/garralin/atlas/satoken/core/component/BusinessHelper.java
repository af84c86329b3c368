/*
 * Resolves users, roles, permissions and apps by delegating to a Business bean when one is
 * injected, and otherwise by falling back to garralin.auth.* properties read from the Spring
 * Environment. Without a Business bean there is a single user defined by those properties, and
 * both roles and permissions default to the wildcard "*".
 */
package com.garralin.atlas.satoken.core.component;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.garralin.atlas.satoken.core.dto.App;
import com.garralin.atlas.satoken.core.dto.SimpleUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class BusinessHelper {

    /**
     * Optional: this is null when no Business bean exists, and every method here then uses the
     * property-based defaults.
     */
    @Autowired(required = false)
    private Business business;

    @Autowired
    private Environment environment;

    public SimpleUser getUserByName(String username){
        if (this.business != null){
            return this.business.getUserByName(username);
        }

        String user = environment.getProperty("garralin.auth.user", "garralin");
        String pwd = environment.getProperty("garralin.auth.pwd");
        String id = environment.getProperty("garralin.auth.id", "1");
        String encrypt = environment.getProperty("garralin.auth.encrypt", "md5");

        // Without a pwd property there is no fallback user. A matching name gets the password
        // digested with the configured algorithm (md5 by default), so pwd=abc yields the hex md5
        // digest of abc.
        if (pwd != null && user.equals(username)){
            return SimpleUser.builder().id(id).username(user).password(DigestUtil.digester(encrypt).digestHex(pwd)).build();
        }
        return null;
    }

    public List<String> getPermissions(String roleId){
        if (this.business != null){
            return this.business.getPermissions(roleId);
        }

        String defaultRoles = environment.getProperty("garralin.auth.permissions", "*");
        // The value is split on commas without trimming, so "a, b" yields "a" and " b".
        return Arrays.stream(defaultRoles.split(",")).collect(Collectors.toList());
    }

    public List<String> getRoles(String loginId){
        if (this.business != null){
            return this.business.getRoles(loginId);
        }

        String defaultPermissions = environment.getProperty("garralin.auth.roles", "*");
        return Arrays.stream(defaultPermissions.split(",")).collect(Collectors.toList());
    }
    
    public List<App> getApps(){
        // This is read before the delegation check because Business receives the current login's
        // permission list as its urls argument.
        List<String> apps = StpUtil.getPermissionList();
        if (this.business != null){
            return this.business.getApps(apps);
        }
        // The fallback returns one app whose permission and route are both the wildcard.
        App app = new App();
        app.setPermission("*");
        app.setRoute("*");
        return Collections.singletonList(app);
    }
}
