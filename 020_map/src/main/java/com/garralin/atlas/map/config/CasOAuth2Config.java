/*
 * Holds the CAS and OAuth2 client settings bound from cas.* properties, which the login
 * controller, the client registration and the logout service read. The server URL prefix is the
 * root that every CAS endpoint path is appended to. The registration id ties the login redirect
 * path to the registered client. The manager registration id is a fixed value that is not bound to
 * any property.
 */
package com.garralin.atlas.map.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @description: Oauth2配置
 */
@Component
public class CasOAuth2Config {
    @Value("${cas.server-url-prefix}")
    private String serverUrlPrefix;

    /**
     * The login handler uses only the scheme, host and port of this URL to build its absolute
     * redirect.
     */
    @Value("${cas.default-success-url}")
    private String defaultSuccessUrl;


    @Value("${cas.oauth2.client-id}")
    private String clientId;

    @Value("${cas.oauth2.client-secret}")
    private String clientSecret;

    @Value("${cas.oauth2.client-name}")
    private String clientName;

    @Value("${cas.oauth2.user-name-attribute-name}")
    private String userNameAttributeName;

    @Value("${cas.oauth2.registration-id}")
    private String registrationId;

    @Value("${cas.oauth2.base-url}")
    private String baseUrl;

    private String managerRegistrationId = "manager";

    public String getServerUrlPrefix() {
        return serverUrlPrefix;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getClientName() {
        return clientName;
    }

    public String getUserNameAttributeName() {
        return userNameAttributeName;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getDefaultSuccessUrl() {
        return defaultSuccessUrl;
    }

    /**
     * This setter and the one for the base URL let the injected values be replaced at run time;
     * getters return the new value on their next call.
     */
    public void setDefaultSuccessUrl(String defaultSuccessUrl) {
        this.defaultSuccessUrl = defaultSuccessUrl;
    }

    public String getManagerRegistrationId() {
        return managerRegistrationId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
