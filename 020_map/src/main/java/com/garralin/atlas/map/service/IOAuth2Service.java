/*
 * Logs a session out at the single sign-on server, given its access token.
 */
package com.garralin.atlas.map.service;

public interface IOAuth2Service {
    Boolean ssoLogout(String access_token);
}
