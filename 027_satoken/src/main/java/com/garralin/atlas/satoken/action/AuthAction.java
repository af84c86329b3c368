/*
 * REST endpoints for token login, logout and inspection, each answering with an SaResult wrapper.
 * Login looks the user up through BusinessHelper, compares the password, logs in through StpUtil
 * and stores the user object in the account session keyed by the current token value. userinfo
 * reads the user back under that same key, so it finds data only for a token created by one of the
 * login methods. The role and permission endpoints pass straight through to StpUtil for the
 * current login.
 */
package com.garralin.atlas.satoken.action;

import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.util.StrUtil;

import com.garralin.atlas.satoken.component.BusinessHelper;
import com.garralin.atlas.satoken.dto.SimpleUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "认证相关")
@RestController
@RequestMapping("auth")
public class AuthAction {

    @Resource
    private BusinessHelper helper;

    @ApiOperation("登入")
    @PostMapping("access-token")
    public Object doLogin(@RequestParam String username, @RequestParam String password) {
        SimpleUser user = helper.getUserByName(username);

        if (user == null) {
            return SaResult.error("用户不存在!");
        }

        // StrUtil.equals is null-safe. The stored value is compared as is, and for property-backed
        // users it is a hex digest, so the caller must send the digest rather than the plain
        // password.
        if (!StrUtil.equals(user.getPassword(), password)) {
            return SaResult.error("密码错误!");
        }

        // 第1步，先登录上
        StpUtil.login(user.getId(), false);

        // 第2步，将用户信息存入会话，并返回 Token 相关参数
        StpUtil.getSession().set(StpUtil.getTokenValue(), user);
        // The returned token info carries the token name and value that the client sends on later
        // /auth requests. The filter lets only access-token through without a login.
        return SaResult.data(StpUtil.getTokenInfo());
    }

    @ApiOperation("获取用户")
    @GetMapping("userinfo")
    public Object userinfo() {
        // The data is null when the session holds nothing under the current token value.
        return SaResult.data(StpUtil.getSession().get(StpUtil.getTokenValue()));
    }


    @ApiOperation("登出")
    @PostMapping("logout")
    public Object doLogout() {
        StpUtil.logout();
        return SaResult.ok();
    }

    @ApiOperation("查询token")
    @GetMapping("token")
    public Object token() {
        return SaResult.data(StpUtil.getTokenInfo());
    }

    @ApiOperation("校验角色")
    @PostMapping("has-role")
    public SaResult hasRole(@RequestParam String role) {
        return SaResult.data(StpUtil.hasRole(role));
    }

    @ApiOperation("角色")
    @GetMapping("roles")
    public SaResult roles() {
        return SaResult.data(StpUtil.getRoleList());
    }


    @ApiOperation("校验权限")
    @PostMapping("has-permission")
    public SaResult hasPermission(@RequestParam String permission) {
        return SaResult.data(StpUtil.hasPermission(permission));
    }

    @ApiOperation("权限")
    @GetMapping("permissions")
    public SaResult apps() {
        return SaResult.data(StpUtil.getPermissionList());
    }
}
