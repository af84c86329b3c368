/*
 * Ends the user's session at the CAS server and then redirects the browser. An anonymous logout
 * goes straight to the login page. Otherwise the current user's access token is passed to the
 * single sign-on logout service. The browser then goes to auth_url if isLocalTarget accepts it, or
 * to login if not.
 */
package com.garralin.atlas.map.config;

import com.garralin.atlas.map.auth.bean.CustomOAuth2User;
import com.garralin.atlas.map.service.IOAuth2Service;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Component;

/**
 * @description 登出回调处理
 */
@Component
public class MyLogoutHandler implements LogoutHandler {
    final IOAuth2Service ioAuth2Service;

    public MyLogoutHandler(IOAuth2Service ioAuth2Service) {
        this.ioAuth2Service = ioAuth2Service;
    }

    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        try {
            if (authentication == null) {
                // This is a relative redirect, which the browser resolves against the current
                // request path.
                response.sendRedirect("login");
                return ;
            }
            // 从请求中获取auth_url参数
            String targetUrl;
            // The target is checked first so the redirect stays on this server. A path such as
            // /map/index passes, while an http URL naming another host falls back to login.
            if (StringUtils.isNotBlank(request.getParameter("auth_url"))
                    && isLocalTarget(request, request.getParameter("auth_url"))) {
                targetUrl = request.getParameter("auth_url");
            } else {
                targetUrl = "login";
            }
            // The principal must be a CustomOAuth2User, since that type carries the access token
            // the CAS logout call needs.
            CustomOAuth2User oAuth2User = (CustomOAuth2User) authentication.getPrincipal();
            OAuth2AccessToken accessToken = oAuth2User.getAccessToken();
            String token = accessToken.getTokenValue();
            // The returned flag is ignored, so the redirect happens whether or not the server
            // confirmed the logout.
            ioAuth2Service.ssoLogout(token);
            // 重定向
            response.sendRedirect(targetUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isLocalTarget(HttpServletRequest request, String target) {
        try {
            URI uri = new URI(target);
            String scheme = uri.getScheme();
            // A target with no scheme and no authority is a path on this server. A scheme-relative
            // //host/path has an authority, so it goes on to the scheme check and fails it.
            if (scheme == null && uri.getRawAuthority() == null) {
                return true;
            }
            String host = uri.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            // A target that cannot be parsed is rejected.
            return false;
        }
    }
}
