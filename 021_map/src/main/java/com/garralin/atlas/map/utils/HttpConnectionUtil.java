/*
 * Sends a form-encoded POST with java.net.HttpURLConnection and returns the reply body as UTF-8
 * text. A status of 400 or more becomes an IOException that carries the status and the body.
 */
package com.garralin.atlas.map.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpConnectionUtil {

    /**
     * POSTs the names and values (paired by position) as a form and returns the body of the answer.
     */
    public static String postUrlEncoded(String url, String[] names, String[] values) throws IOException {
        StringBuilder form = new StringBuilder();
        // Names and values are paired by index, so values needs at least as many entries as names.
        // Each part is URL-encoded and a null value is sent as empty; names {a, b} with values {"x
        // y", null} give "a=x+y&b=".
        for (int i = 0; i < names.length; i++) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(names[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connection timeout is 10 s and the read timeout is 60 s; when either runs out, an
        // IOException leaves the method.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // For error statuses the body comes from the error stream, which can be null; then the
        // text stays empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = input.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        // The error is raised only after the whole body is read, so its text can go into the
        // exception message.
        if (code >= 400) {
            throw new IOException("请求" + url + "失败: HTTP " + code + " " + text);
        }
        return text;
    }
}
