/*
 * Sends log messages to an Elasticsearch index over plain HttpURLConnection calls. needCreateIndex
 * checks for the index with HEAD, createIndex PUTs the fixed mapping, and bulk writes a batch as
 * one _bulk request. All three go through request, which adds Basic auth when a user was given and
 * returns the status code and body. Every failure, whether an HTTP error, a per-item bulk error or
 * an IOException, is logged and swallowed, so callers never get an exception and failed messages
 * are dropped without retry.
 */
package com.garralin.atlas.gis.toolkit.log.es.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.gis.toolkit.log.EsLogMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * ES的HTTP调用：检查/创建索引，批量写入（_bulk）。
 * Errors go to the log4j StatusLogger, never to a Logger, so writing logs never logs again.
 */
public class EsHttpClient {
    private static final Logger STATUS_LOGGER = StatusLogger.getLogger();
    /**
     * NON_NULL leaves null fields of an EsLogMsg out of its document instead of writing them as
     * JSON null.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    /**
     * level, taskId and applicationName are keyword fields, so they match whole values in filters,
     * while message and stackTrace are analysed text for full-text search; fields not listed here,
     * such as className or threadName, are mapped by Elasticsearch when first seen.
     */
    private static final String INDEX_MAPPING = "{\"mappings\":{\"properties\":{"
            + "\"timeStamp\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd'T'HH:mm:ss.SSSZ\"},"
            + "\"message\":{\"type\":\"text\"},\"stackTrace\":{\"type\":\"text\"},"
            + "\"level\":{\"type\":\"keyword\"},\"taskId\":{\"type\":\"keyword\"},\"applicationName\":{\"type\":\"keyword\"}}}}";
    /**
     * Used as both the connect timeout and the read timeout of every request, so one call can wait
     * up to 30 s for each phase.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String baseUrl;
    private final String authorization;
    private final String index;

    public EsHttpClient(String host, String user, String password, String index) {
        String url = StringUtils.startsWithIgnoreCase(host, "http://") || StringUtils.startsWithIgnoreCase(host, "https://") ? host : "http://" + host;
        // Drops a single trailing slash so that appending "/" + index never produces a double
        // slash.
        this.baseUrl = StringUtils.removeEnd(url, "/");
        // With no user, no Authorization header is sent; a null password is encoded as empty, so
        // user "u" yields Base64 of "u:".
        this.authorization = StringUtils.isEmpty(user) ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + StringUtils.defaultString(password)).getBytes(StandardCharsets.UTF_8));
        this.index = index;
    }

    /**
     * 索引不存在（HEAD返回404）时需要创建
     */
    public boolean needCreateIndex() {
        try {
            // Only a 404 asks for creation; 200, 401 or 500 all count as the index being there. An
            // IOException returns false, so no create is attempted.
            return request("HEAD", "/" + index, null).code == 404;
        } catch (IOException e) {
            STATUS_LOGGER.error("检查日志索引失败:" + baseUrl + "/" + index, e);
            return false;
        }
    }

    public void createIndex() {
        try {
            Result result = request("PUT", "/" + index, INDEX_MAPPING);
            // An "already exists" answer means the index is present, for example created after
            // needCreateIndex checked, so it is not logged as a failure.
            if (result.code >= 300 && !result.body.contains("resource_already_exists_exception")) {
                STATUS_LOGGER.error("创建日志索引失败:" + index + " " + result.body);
            }
        } catch (IOException e) {
            STATUS_LOGGER.error("创建日志索引失败:" + index, e);
        }
    }

    public void bulk(List<EsLogMsg> logMsgList) {
        // An empty batch sends no request.
        if (logMsgList.isEmpty()) {
            return;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (EsLogMsg msg : logMsgList) {
                // Each document follows an action line with no _id, so Elasticsearch assigns the
                // ids; the trailing newline after the last document is required by the bulk
                // format.
                body.append("{\"index\":{}}\n").append(MAPPER.writeValueAsString(msg)).append('\n');
            }
            Result result = request("POST", "/" + index + "/_bulk", body.toString());
            // The whole request was rejected: the body is logged and the batch is dropped.
            if (result.code >= 300) {
                STATUS_LOGGER.error("写入ES日志失败:" + result.body);
                return;
            }
            JsonNode response = MAPPER.readTree(result.body);
            // A 2xx bulk answer can still hold per-item failures; "errors" is true when at least
            // one item failed.
            if (response.path("errors").asBoolean()) {
                for (JsonNode item : response.path("items")) {
                    // Each item is an object with one key, the action name, whose value holds
                    // "error" only for a failed document; elements().next() takes that value
                    // whatever the action is called.
                    JsonNode error = item.elements().next().get("error");
                    if (error != null) {
                        STATUS_LOGGER.error("写入ES日志失败:" + error);
                    }
                }
            }
        } catch (IOException e) {
            // Covers serialisation, connection and parse failures alike; only the count of dropped
            // messages is logged.
            STATUS_LOGGER.error("写入ES日志失败,丢弃" + logMsgList.size() + "条日志", e);
        }
    }

    /**
     * Each call opens its own HttpURLConnection, so there is no pooled resource to release.
     */
    public void close() {
    }

    private Result request(String method, String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // Only PUT and POST carry a body; setDoOutput must come before getOutputStream, and
        // closing the stream finishes the upload before the response code is read.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Result result = new Result();
        result.code = conn.getResponseCode();
        // Reading the body to its end lets the JDK keep the connection alive for the next call.
        InputStream in = result.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        result.body = in == null ? "" : readAll(in);
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies until read returns -1 at end of stream.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decodes once after all bytes are collected, so a UTF-8 character split across two 8
            // KB reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The status code and the whole response body of one request.
     */
    private static class Result {
        int code;
        String body;
    }
}
