/*
 * Thin wrapper around one OkHttp client, used to send JSON bodies and simple requests to the
 * Elasticsearch server. The constructor builds a pooled client with timeouts and Basic
 * credentials. Each request method runs synchronously and wraps the status code, message and body
 * in an HttpResult; on an IOException it logs the message and rethrows. close only evicts pooled
 * connections.
 */
package com.garralin.atlas.eslog;

import com.garralin.atlas.eslog.util.InnerLogger;
import com.sun.istack.internal.NotNull;
import com.sun.istack.internal.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class MyHTTPClient {
    /**
     * 最大空闲连接数
     */
    public static int maxIdleConnections = 4;
    /**
     * 连接存活时间，单位为 秒
     */
    public static int keepAliveDuration = 300;
    /**
     * IO操作超时时间，单位为 秒
     */
    public static int ioTimeout = 30;
    /**
     * Built once per instance. The static pool and timeout settings are read only at build time,
     * so changing them later affects only clients built afterwards.
     */
    private OkHttpClient okHttp;

    public MyHTTPClient(String user, String password) {
        createHttpClient(user, password);
    }

    /**
     * 创建带连接池、超时设置及Basic认证的OkHttp客户端
     */
    public void createHttpClient(String user, String password) {
        TimeUnit tu = TimeUnit.SECONDS;
        okHttp = new OkHttpClient().newBuilder()
                .connectionPool(new ConnectionPool(maxIdleConnections, keepAliveDuration, tu))              // 创建连接池
                .connectTimeout(ioTimeout, tu)              // 设置连接超时
                .readTimeout(ioTimeout, tu)                 // 设置读取超时
                .writeTimeout(ioTimeout, tu)                // 设置写入超时
                //配置用户名和密码（ES认证）
                .authenticator(new Authenticator() {
                    @Override
                    public @Nullable
                    Request authenticate(@Nullable Route route, @NotNull Response response) throws IOException {
                        // OkHttp calls this after a 401 response. The Basic header is built from
                        // the user and password captured when the client was created.
                        String credential = Credentials.basic(user, password);
                        // If the failed request already carried these credentials, returning null
                        // stops OkHttp from retrying, and the 401 response goes back to the
                        // caller.
                        if (credential.equals(response.request().header("Authorization"))) {
                            return null;
                        }
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                })
                .build();
    }

    /**
     * POST json数据到指定URL
     *
     * @param url  目标URL
     * @param data Json格式的数据字符串
     */
    public HttpResult postJson(String url, String data) throws Exception {
        try {
            // The string is encoded as UTF-8 bytes to match the charset declared in the content
            // type.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    data.getBytes(StandardCharsets.UTF_8));
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = okHttp.newCall(request);
            // execute blocks the calling thread for up to the configured timeouts.
            Response response = call.execute();
            handleResponse(response);
            // HttpResult reads the whole body, so the response is consumed here and the caller
            // gets its text.
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    public HttpResult putJson(String url, String data) throws Exception {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    data.getBytes(StandardCharsets.UTF_8));
            Request request = new Request.Builder().url(url).put(body).build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    public HttpResult getRequest(String url) throws Exception {
        try {
            Request request = new Request.Builder().url(url).get().build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    public HttpResult headRequest(String url) throws Exception {
        try {
            Request request = new Request.Builder().url(url).head().build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    public void close() {
        try {
            // evictAll closes idle pooled connections. Connections held by running calls are not
            // closed by it.
            okHttp.connectionPool().evictAll();
        } catch (Exception ignored) {
        }
    }

    private String handleResponse(Response response) throws IOException {
        // A status below 300 maps to OK, so 201 gives OK and 404 gives FAILED.
        return response.code() < 300 ? "OK" : "FAILED";
    }

    /**
     * This is an inner, non-static class, so its instances are created through a MyHTTPClient
     * instance.
     */
    public class HttpResult {
        public int code;
        public String state;
        public String data;

        public HttpResult() {
        }

        public HttpResult(Response httpResponse) {
            this.code = httpResponse.code();
            this.state = httpResponse.message();

            try {
                // string() reads the body to its end. On an IOException, data stays null while
                // code and state are still set.
                this.data = httpResponse.body().string();
            } catch (IOException e) {
                InnerLogger.logError(e.getMessage(), e);
            }
        }
    }
}
