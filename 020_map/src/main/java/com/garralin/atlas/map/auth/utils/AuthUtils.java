/*
 * Exposes the logged-in user's numeric id through a static method. It does this through the
 * Spring-managed instance that init stores in a static field, together with the configured login
 * mode. getUserId therefore depends on the container having run init first.
 */
package com.garralin.atlas.map.auth.utils;

import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.base.exception.BusinessException;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.stereotype.Component;

/**
 * @description：身份认证工具类
 */
@Component
public class AuthUtils {
    public static String FIELD_USER_ID = "f_userid";
    private static AuthUtils authUtils;
    private final ProjectConfig projectConfig;
    private String curLoginMode;

    public AuthUtils(ProjectConfig projectConfig) {
        this.projectConfig = projectConfig;
    }

    @PostConstruct
    public void init() {
        authUtils = this;
        // The login mode is read once at start-up and is not refreshed afterwards.
        authUtils.curLoginMode = this.projectConfig.getLoginModel();
    }

    /**
     * @description: 获取用户ID
     * @param: [request]
     * @return: java.lang.Long
     */
    public static Long getUserId(HttpServletRequest request) {

        // Outside CAS mode no user is resolved, and the method returns -1.
        if (authUtils.curLoginMode.equals(ProjectConfig.LOGIN_CAS)) {
            if (request.getUserPrincipal() == null){
                throw new BusinessException("not login");
            }
            OAuth2AuthenticationToken authenticationToken = (OAuth2AuthenticationToken) request.getUserPrincipal();
            OAuth2User user = authenticationToken.getPrincipal();
            // The f_userid attribute must be a numeric string, so "42" gives 42. A non-numeric or
            // missing value throws NumberFormatException.
            Long userId = Long.valueOf((String) user.getAttributes().get(FIELD_USER_ID));
            return userId;
        }

        return -1L;
    }
}
