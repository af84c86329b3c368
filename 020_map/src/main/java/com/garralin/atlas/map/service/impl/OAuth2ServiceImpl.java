package com.garralin.atlas.map.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.auth.bean.response.OAuth2Response;
import com.garralin.atlas.map.base.utils.RestRequestUtils;
import com.garralin.atlas.map.config.CasOAuth2Config;
import com.garralin.atlas.map.service.IOAuth2Service;

import org.springframework.stereotype.Service;

/**
 * @description 注销等服务
 */
@Service
public class OAuth2ServiceImpl implements IOAuth2Service {
    public static final String API_OAUTH2_SSO_LOGOUT = "/oauth2.0/ssoLogout/";
    final CasOAuth2Config oAuth2Config;

    public OAuth2ServiceImpl(CasOAuth2Config oAuth2Config) {
        this.oAuth2Config = oAuth2Config;
    }

    @Override
    public Boolean ssoLogout(String access_token) {
        // The token is appended as the last path segment, so a prefix with a trailing slash would
        // double it.
        String url = this.oAuth2Config.getServerUrlPrefix() + API_OAUTH2_SSO_LOGOUT + access_token;
        // The body must be JSON with a status field. An unreachable server, an error status, a body
        // that is not JSON, a null body or a missing status counts as a failed logout.
        OAuth2Response oAuth2Response;
        try {
            oAuth2Response = JSONObject.parseObject(RestRequestUtils.sendGet(url), OAuth2Response.class);
        } catch (RuntimeException e) {
            return false;
        }
        if (oAuth2Response != null && oAuth2Response.getStatus() != null
                && oAuth2Response.getStatus().equals(OAuth2Response.STATUS_OK)) {
            return true;
        } else {
            return false;
        }
    }
}
