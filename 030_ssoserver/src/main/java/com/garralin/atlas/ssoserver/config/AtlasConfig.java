package com.garralin.atlas.ssoserver.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * SSO 服务配置 (atlas.*)
 */
@Data
@Component
@ConfigurationProperties(prefix = "atlas")
public class AtlasConfig {

    /**
     * 禁用 Redis, 令牌存于内存
     */
    private Boolean disableRedis = false;

    /**
     * 同步用户时默认关联的单位、部门、租户 (逗号分隔, 个数相同, 按位置对应; 仅 uis 模式)
     */
    private String defaultOrgs;

    private String defaultDepts;

    private String defaultTenants;

    /**
     * 登录页主题 (templates/&lt;theme&gt;/login.html), client 不是主题名时使用
     */
    private String defaultTheme = "default";
}
