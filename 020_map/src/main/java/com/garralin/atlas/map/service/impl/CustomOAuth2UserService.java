/*
 * Loads the OAuth2 user through Spring Security's default user-info loader and returns it wrapped
 * in a CustomOAuth2User together with the request's access token.
 */
package com.garralin.atlas.map.service.impl;

import com.garralin.atlas.map.auth.bean.CustomOAuth2User;

import org.springframework.security.oauth2.client.userinfo.DefaultOAuth2UserService;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserService;
import org.springframework.security.oauth2.core.OAuth2AuthenticationException;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.stereotype.Service;

/**
 * Loads the CAS profile (/oauth2.0/profile) and keeps the access token with the user, so logout can revoke it.
 */
@Service
public class CustomOAuth2UserService implements OAuth2UserService<OAuth2UserRequest, OAuth2User> {

    /**
     * Performs the real user-info call; this class only adds the token, so endpoint, parsing and
     * attribute handling all come from the default loader.
     */
    private final DefaultOAuth2UserService delegate = new DefaultOAuth2UserService();

    @Override
    public OAuth2User loadUser(OAuth2UserRequest userRequest) throws OAuth2AuthenticationException {
        // Exceptions from the delegate propagate unchanged, so a failed profile load ends the
        // login before any wrapper is built.
        return new CustomOAuth2User(delegate.loadUser(userRequest), userRequest.getAccessToken());
    }
}
