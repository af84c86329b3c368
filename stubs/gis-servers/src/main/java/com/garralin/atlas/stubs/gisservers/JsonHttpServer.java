// Stand-in support for the GIS server stand-ins (IME server, vector-tile server): a small HTTP
// server on 127.0.0.1 that reads query and form parameters and answers JSON.
package com.garralin.atlas.stubs.gisservers;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class JsonHttpServer implements AutoCloseable {
    private final HttpServer server;

    protected JsonHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base address of this server, e.g. http://127.0.0.1:34567 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Answers one request; returns null for an unknown path (HTTP 404). */
    protected abstract JSONObject answer(String path, Map<String, String> params) throws Exception;

    protected static JSONObject ok(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put("status", "OK");
        if (key != null) json.put(key, value);
        return json;
    }

    protected static JSONObject error(String message) {
        JSONObject json = new JSONObject();
        json.put("status", "ERROR");
        json.put("message", message);
        return json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        JSONObject json;
        try {
            synchronized (this) {
                json = answer(exchange.getRequestURI().getPath(), params);
            }
        } catch (Exception e) {
            json = error(String.valueOf(e.getMessage()));
        }
        byte[] body = json == null ? new byte[0] : json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> params) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
