/*
 * Performs one HTTP GET and returns the body as UTF-8 text, or null after logging any exception,
 * so callers must check for null.
 */
package com.garralin.atlas.uis.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP GET used to call the sign-in server (sessions, application registry).
 */
public class HttpConnUtils {
    private static Logger logger = LoggerFactory.getLogger(HttpConnUtils.class);

    /**
     * Returns the response body as text, or null when the call fails.
     */
    public static String sendGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 5 seconds to connect and 10 to wait for data; if either runs out, an
            // exception is thrown and the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // For a status of 400 or more, the body comes from the error stream, which can be
            // null. Try-with-resources skips closing a null resource, and the loop's null check
            // then yields an empty string.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            logger.error("GET {} failed: {}", url, e.getMessage());
            return null;
        }
    }
}
