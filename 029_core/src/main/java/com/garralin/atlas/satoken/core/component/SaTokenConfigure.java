package com.garralin.atlas.satoken.core.component;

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

    // 注册 [Sa-Token全局过滤器]
    @Bean
    public SaServletFilter getSaServletFilter() {
        return new SaServletFilter()
                // 指定 [拦截路由]
                .addInclude("/auth/**")
                // 令牌登录接口开放, 其余 /auth/** 需登录
                .addExclude("/auth/access-token")
                // 认证函数: 每次请求执行
                .setBeforeAuth(obj -> {
                    // ---------- 设置跨域响应头 ----------
                    SaHolder.getResponse()
                            // 允许指定域访问跨域资源
                            .setHeader("Access-Control-Allow-Origin", "*")
                            // 允许所有请求方式
                            .setHeader("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE")
                            // 有效时间
                            .setHeader("Access-Control-Max-Age", "3600")
                            // 允许的header参数
                            .setHeader("Access-Control-Allow-Headers", "*");
                    // 如果是预检请求，则立即返回到前端
                    SaRouter.match(SaHttpMethod.OPTIONS).back();
                })
                .setAuth(obj -> {
                    SaRouter.match("/auth/**", "/auth/login*", r -> StpUtil.checkLogin());
                })
                .setError(e -> {
                    logger.error(e.getMessage());
                    SaHolder.getResponse().setHeader("Content-Type", "application/json");
                    // The 401 goes into the code field of the JSON body; this line sets no HTTP
                    // status.
                    return JSONUtil.toJsonStr(SaResult.error(e.getMessage()).setCode(401));
                })
                ;
    }
}
