/*
 * Makes blocking HTTP GET calls with HttpURLConnection and returns the body decoded as UTF-8. The
 * map overload builds a URL-encoded query string and delegates to the single-URL form. That form
 * turns HTTP error statuses and I/O failures into BusinessException, and read drains and closes
 * the response stream.
 */
package com.garralin.atlas.map.base.utils;

import com.garralin.atlas.map.base.exception.BusinessException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP GET calls to the other hosts.
 */
public class RestRequestUtils {

    public static String sendGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows ten seconds to connect and sixty seconds of silence while reading. A timeout
            // surfaces as an IOException and goes to the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            int code = connection.getResponseCode();
            // Status 400 and above carry their body on the error stream, which can be null, and
            // the body then falls back to an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            // The body is read first so that the server's error text goes into the exception
            // message.
            if (code >= 400) {
                throw new BusinessException("请求" + url + "失败: HTTP " + code + " " + body);
            }
            return body;
        } catch (IOException e) {
            throw new BusinessException("请求" + url + "失败: " + e.getMessage());
        }
    }

    /**
     * The parameters are URL-encoded and appended as the query string.
     */
    public static String sendGet(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Puts the separator before every pair except the first, and sends a null value as
                // empty: {a=1, b=null} gives a=1&b=.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new BusinessException(e.getMessage());
        }
        // An empty map leaves the URL unchanged.
        if (query.length() == 0) {
            return sendGet(url);
        }
        // Uses & when the URL already has a query, so /x?k=1 plus a=1 becomes /x?k=1&a=1.
        return sendGet(url + (url.contains("?") ? "&" : "?") + query);
    }

    static String read(InputStream in) throws IOException {
        // The try-with-resources closes the stream it was given, so callers must not read from it
        // afterwards.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read blocks until at least one byte arrives and returns -1 at the end of the stream,
            // which ends the loop.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
