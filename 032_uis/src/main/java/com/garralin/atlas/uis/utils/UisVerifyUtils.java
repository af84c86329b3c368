package com.garralin.atlas.uis.utils;

/**
 * Every caller gets false whatever url and param hold.
 */
public class UisVerifyUtils {
    public static boolean verifyToken(String url, String param) {
        // token verification is not implemented; always fails
        return false;
    }
}
