/*
 * Thin wrapper over an OkHttp client that sends JSON POST and PUT, GET, DELETE and HEAD requests
 * synchronously and returns status, message and body text as an HttpResult. Every call goes
 * through one shared client with a bounded connection pool and I/O timeouts. An application
 * interceptor adds Basic authentication, and a network interceptor logs non-2xx responses.
 * IOExceptions are logged and rethrown. The static pool and timeout settings are read only when
 * the client is built.
 */
package com.garralin.atlas.eslog;

import com.garralin.atlas.eslog.util.InnerLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyHTTPClient {
    //#region Fields
    //最大空闲连接数
    public static int maxIdleConnections = 4;
    //空闲连接最大维活时长
    public static int keepAliveDuration = 300;
    //I/O超时，秒
    public static int ioTimeout = 30;

    /**
     * Rebuilt by createHttpClient; all request methods share it and its connection pool.
     */
    private OkHttpClient okHttp;

    //#endregion

    //#region Constructors
    public MyHTTPClient(String user,String password) {
        createHttpClient(user,password);
    }

    /**
     * The static settings are read here, so changing them later affects only clients built
     * afterwards. Calling this again replaces okHttp with a client using the new credentials. Auth
     * is an application interceptor and runs once per call, while logging runs for each network
     * exchange.
     */
    public void createHttpClient(String user, String password) {
        TimeUnit tu = TimeUnit.SECONDS;

        //创建http请求对象
        okHttp = new OkHttpClient()
                .newBuilder()
                .connectionPool(new ConnectionPool(maxIdleConnections, keepAliveDuration, tu))
                .connectTimeout(ioTimeout, tu)
                .readTimeout(ioTimeout, tu)
                .writeTimeout(ioTimeout, tu)
                .addInterceptor(new AuthInterceptor(user, password))
                .addNetworkInterceptor(new LoggingInterceptor())
                .build();
    }
    //#endregion

    //#region 拦截器
    static class AuthInterceptor implements Interceptor {
        /**
         * Both credentials must be non-null for the header to be sent.
         */
        private String user;
        private String password;

        public AuthInterceptor(String user, String password){
            this.user = user;
            this.password = password;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            if(null!=user && null!=password) {
                // Credentials.basic builds the Basic scheme value, a Base64 encoding of
                // user:password.
                String credential = Credentials.basic(user, password);
                Request.Builder builder = request.newBuilder();
                // addHeader appends rather than replaces, so a request already carrying
                // Authorization ends up with two.
                builder.addHeader("Authorization", credential);
                request = builder.build();
            }

            return chain.proceed(request);
        }
    }

    /**
     * Installed as a network interceptor, so it sees each real network response, redirects
     * included. Any status outside the 2xx range is logged.
     */
    static class LoggingInterceptor implements Interceptor {
        @Override public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            Response response = chain.proceed(request);

            // Example: 404, 304 and any 1xx code are logged, while 200 and 204 are not; the
            // response is returned unchanged either way.
            int code = response.code();
            if (code < 200 || code >= 300)
                InnerLogger.logError("An error occurred,"+response);
            return response;
        }
    }

    //#endregion

    //#region POST
    public HttpResult postJson(String url,String data) throws Exception {
        try {
            // The body is sent as UTF-8 bytes with the JSON media type; a null data throws
            // NullPointerException, which is not an IOException and so is not logged here.
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    data.getBytes(StandardCharsets.UTF_8));
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Call call = okHttp.newCall(request);
            // execute blocks the caller until the response arrives or an ioTimeout limit (30
            // seconds by default) expires.
            Response response = call.execute();
            handleResponse(response);
            // Non-2xx responses are returned, not thrown, so callers must check HttpResult.code.
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }
    //#endregion

    //#region PUT
    public HttpResult putJson(String url,String data) throws Exception {
        // Same flow as postJson, using PUT.
        try {
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                    data.getBytes(StandardCharsets.UTF_8));
            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    //#endregion

    //#region Get
    public HttpResult getRequest(String url) throws Exception {
        // Same flow as postJson, using GET with no body.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    //#endregion

    //#region Delete
    public HttpResult deleteRequest(String url) throws Exception {
        // Same flow as postJson, using DELETE with no body.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    //#endregion

    //#region HEAD
    public HttpResult headRequest(String url) throws Exception {
        // HEAD responses carry no body, so the result's data is normally empty.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .head()
                    .build();
            Call call = okHttp.newCall(request);
            Response response = call.execute();
            handleResponse(response);
            return new HttpResult(response);
        } catch (IOException e) {
            InnerLogger.logError(e.getMessage());
            throw e;
        }
    }

    //#endregion

    //释放连接池中的连接
    public void close() {
        // Only pooled connections are evicted; the client stays usable and opens new connections
        // on the next request, and any error here is ignored.
        try {
            okHttp.connectionPool().evictAll();
        } catch (Exception e) {}
    }

    //RESPONSE Model
    public class HttpResult{
        /**
         * code is the HTTP status, state its status message, data the body text.
         */
        public int code;
        public String state;
        public String data;

        //<editor-fold desc="构造">
        public HttpResult(){
        }

        public HttpResult(Response httpResponse){
            code  = httpResponse.code();
            state = httpResponse.message();

            try {
                // string() reads the whole body into memory and closes it, which releases the
                // connection; if reading fails, data stays null and the error is logged.
                data  = httpResponse.body().string();
            } catch (IOException e) {
                InnerLogger.logError(e.getMessage(),e);
            }
        }
        //</editor-fold>
    }

    /**
     * Returns "OK" for any code below 300, 1xx included, and "FAILED" otherwise; nothing is
     * thrown.
     */
    private String handleResponse(Response response) throws IOException {
        if (response.code() < 300) {
            return "OK";
        }
        return "FAILED";
    }
}
