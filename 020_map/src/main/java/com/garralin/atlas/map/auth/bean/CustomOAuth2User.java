/*
 * Represents the signed-in user by wrapping the OAuth2User made from the CAS profile and the
 * access token of the sign-in. The attributes, authorities and name are taken from the wrapped
 * user on every call, and getAccessToken gives the token so that logout can revoke it.
 */
package com.garralin.atlas.map.auth.bean;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.user.OAuth2User;

/**
 * The signed-in user: the CAS profile's attributes, and the access token that logout revokes.
 */
public class CustomOAuth2User implements OAuth2User {

    private final OAuth2User user;
    /**
     * Kept next to the user because OAuth2User itself has no access to the token.
     */
    private final OAuth2AccessToken accessToken;

    public CustomOAuth2User(OAuth2User user, OAuth2AccessToken accessToken) {
        this.user = user;
        this.accessToken = accessToken;
    }

    public OAuth2AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return user.getAttributes();
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return user.getAuthorities();
    }

    @Override
    public String getName() {
        return user.getName();
    }
}
