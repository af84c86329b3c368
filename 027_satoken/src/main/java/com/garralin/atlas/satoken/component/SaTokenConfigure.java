package com.garralin.atlas.satoken.component;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.filter.SaServletFilter;
import cn.dev33.satoken.router.SaHttpMethod;
import cn.dev33.satoken.router.SaRouter;
import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.dialect.log4j2.Log4j2LogFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SaTokenConfigure {

    private static final Log logger = Log4j2LogFactory.create().createLog(SaTokenConfigure.class);

    /**
     * 注册 Sa-Token 的路由拦截器
     */
    @Bean
    public SaServletFilter getSaServletFilter() {
        // Include and exclude decide which paths reach setAuth, and the match inside setAuth
        // narrows them further, so /auth/login.html and /auth/login stay open for the page flow.
        return new SaServletFilter()

                // 指定拦截路由
                .addInclude("/auth/**")
                // 令牌登录接口开放, 其余 /auth/** 需登录
                .addExclude("/auth/access-token")

                // 前置函数：在每次认证函数之前执行（BeforeAuth 不受 includeList 与 excludeList 的限制，所有请求都会进入）
                .setBeforeAuth(obj -> {
                    // ---------- 支持跨域
                    SaHolder.getResponse()
                            .setHeader("Access-Control-Allow-Origin", "*")
                            .setHeader("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE")
                            .setHeader("Access-Control-Max-Age", "3600")
                            .setHeader("Access-Control-Allow-Headers", "*");

                    // ---------- 对于OPTIONS预检请求，一律返回
                    SaRouter.match(SaHttpMethod.OPTIONS).back();

                })

                // 认证函数：每次请求执行
                .setAuth(obj -> {
                    // 登录校验 -- 拦截 /auth/** 下所有路由，并排除 /auth/login* 用于开放登录
                    SaRouter.match("/auth/**", "/auth/login*", r -> StpUtil.checkLogin());
                })

                // 异常处理函数：每次认证函数发生异常时执行此函数
                .setError(e -> {
                    logger.error(e.getMessage(), new Object[0]);
                    SaHolder.getResponse().setHeader("Content-Type", "application/json");
                    // The 401 is carried in the JSON code field; this function sets only the
                    // Content-Type header.
                    return JSONUtil.toJsonStr(SaResult.error(e.getMessage()).setCode(401));
                });
    }
}
