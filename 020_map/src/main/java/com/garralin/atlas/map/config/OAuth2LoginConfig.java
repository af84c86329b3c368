/*
 * Registers the single OAuth2 client that Spring Security uses to log in against the CAS server,
 * built from CasOAuth2Config and held in memory. The registration id is the same one LoginAction
 * puts in its /oauth2/authorization/ path, so the two agree by construction.
 */
package com.garralin.atlas.map.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

@Configuration
public class OAuth2LoginConfig {
    final CasOAuth2Config oAuth2Config;

    public OAuth2LoginConfig(CasOAuth2Config oAuth2Config) {
        this.oAuth2Config = oAuth2Config;
    }

    @Bean
    public ClientRegistrationRepository clientRegistrationRepository() {
        // Spring Security looks the registration up by id in this repository, which holds only
        // this one entry.
        return new InMemoryClientRegistrationRepository(this.clientRegistration());
    }

    /**
     * 自定义资源服务器ClientRegistration对象
     */
    private ClientRegistration clientRegistration() {
        // The client id and secret are sent as form parameters in the token request. Spring
        // Security fills {baseUrl} from the request and {registrationId} from this registration
        // for the callback its login filter handles. All three CAS endpoints share the prefix:
        // prefix P gives P/oauth2.0/accessToken, P/oauth2.0/authorize and P/oauth2.0/profile. The
        // configured profile attribute becomes the principal's name.
        return ClientRegistration.withRegistrationId(oAuth2Config.getRegistrationId())
                .clientId(oAuth2Config.getClientId())
                .clientSecret(oAuth2Config.getClientSecret())
                .clientAuthenticationMethod(ClientAuthenticationMethod.POST)
                .redirectUriTemplate("{baseUrl}/login/oauth2/code/{registrationId}")
                .clientName(oAuth2Config.getClientName())
                .tokenUri(oAuth2Config.getServerUrlPrefix() + "/oauth2.0/accessToken")
                .authorizationUri(oAuth2Config.getServerUrlPrefix() + "/oauth2.0/authorize")
                .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                .scope("all")
                .userNameAttributeName(oAuth2Config.getUserNameAttributeName())
                .userInfoUri(oAuth2Config.getServerUrlPrefix() + "/oauth2.0/profile")
                .build();
    }

}
