/*
 * Starts the OAuth2 login and reports the signed-in user's profile. The login handler keeps an
 * optional auth_url in the HTTP session. It then redirects the browser to Spring Security's
 * authorization path for the configured registration, on the scheme, host and port taken from the
 * default success URL. The user-info handler reads the attributes on the OAuth2 principal that
 * exists once that login has finished, and wraps them in a JSON response.
 */
package com.garralin.atlas.map.auth.action;

import com.garralin.atlas.map.auth.bean.response.UserInfoResponse;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.config.CasOAuth2Config;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/")
public class LoginAction {
    Logger log = LoggerFactory.getLogger(this.getClass());
    final CasOAuth2Config oAuth2Config;
    private final RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    public LoginAction(CasOAuth2Config oAuth2Config) {
        this.oAuth2Config = oAuth2Config;
    }

    @RequestMapping(value = "/login", method = RequestMethod.GET)
    void login(HttpServletRequest request, HttpServletResponse response) {
        // Spring Security's OAuth2 login filter answers this path by starting the authorization
        // request for the registration with this id, so the id must match the one built in
        // OAuth2LoginConfig.
        String redirectUrl = "/oauth2/authorization/" + oAuth2Config.getRegistrationId();
        try {
            URI uri = new URI(oAuth2Config.getDefaultSuccessUrl());
            // The value is stored in the session so it survives the round trip to the CAS server.
            // A blank or absent parameter leaves any earlier stored value in place.
            if (StringUtils.isNotBlank(request.getParameter("auth_url"))) {
                request.getSession().setAttribute("auth_url", request.getParameter("auth_url"));
            }

            // URI.getPort returns -1 when the URL names no port, so the scheme default is filled
            // in: an https URL without a port gives 443, and any other scheme gives 80.
            Integer port = uri.getPort() < 0 ? ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80) : uri.getPort();
            String url = uri.getScheme() + "://" + uri.getHost() + ":" + port + request.getContextPath() + redirectUrl;
            redirectStrategy.sendRedirect(request, response, url);
        } catch (IOException | URISyntaxException e) {
            // On a malformed configured URL or a failed redirect, the error is only logged and no
            // redirect is sent.
            log.error(e.getMessage(), e);
        }
    }

    @ApiOperation(value = "获取当前用户信息", notes = "获取当前用户信息")
    @RequestMapping(value = "/getUserInfo.do", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    BaseResponse getUserInfo(HttpServletRequest request) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // With no one logged in the principal is null, so the next call throws and the catch
            // below returns a failure response instead.
            OAuth2AuthenticationToken auth2AuthenticationToken = (OAuth2AuthenticationToken) request.getUserPrincipal();
            OAuth2User user = auth2AuthenticationToken.getPrincipal();
            // A missing attribute becomes null in the response rather than an error.
            String photo = user.getAttribute("f_photo");
            String userId = user.getAttribute("f_userid");
            String userName = user.getAttribute("f_username");
            String rName = user.getAttribute("f_rname");
            String phone = user.getAttribute("f_phonemobile");
            String phoneWork = user.getAttribute("f_phonework");
            String eMail = user.getAttribute("f_email");
            String post = user.getAttribute("f_post");
            UserInfoResponse userInfoResponse = new UserInfoResponse(userId, userName, photo, rName, phone, phoneWork, eMail, post);
            response.setData(userInfoResponse);
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
