package com.garralin.atlas.gtdcy.utils;

import cn.hutool.jwt.JWT;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Builds the HS256-signed token the cloud-query service takes in the "token" header.
 */
public class JwtUtils {

    /**
     * @param id        token id (jti)
     * @param subject   subject (sub), the app key
     * @param secret    signing key, the app secret
     * @param ttlMillis lifetime in milliseconds; a negative value makes a token that never expires
     */
    public static String createJWT(String id, String subject, String secret, long ttlMillis) {
        long now = System.currentTimeMillis();
        JWT jwt = JWT.create().setJWTId(id).setSubject(subject).setIssuedAt(new Date(now));
        if (ttlMillis >= 0) {
            jwt.setExpiresAt(new Date(now + ttlMillis));
        }
        return jwt.setKey(secret.getBytes(StandardCharsets.UTF_8)).sign();
    }
}
