/*
 * Sends GET and POST requests through one shared Apache HttpClient and returns the reply as a
 * UTF-8 string, bytes, a stream or a success flag. The GET variants all build their request in
 * buildGetRequest, which splits any query string off the URL, decodes it through parseQueryParam
 * and merges it with the param map into a rebuilt URI with timeouts. Methods returning a string go
 * through readResponseBody, which throws with the body as message on any status other than 200,
 * while testGet accepts any 2xx and swallows errors. doGetStream leaves its response open on
 * success so the returned stream keeps the connection; the other request methods close theirs in
 * finally.
 */
package com.garralin.adf.gis.geosrv.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * Only an exact 200 counts as success for the body-reading methods, so a 204 or 201 throws
     * there, while testGet accepts any 2xx.
     */
    private static final int STATUS_OK = 200;
    /**
     * One shared client with pooled connections, reused by every method. It is
     * never closed.
     */
    private static final CloseableHttpClient HTTP_CLIENT  = HttpClients.createDefault();

    /**
     * 测试Get请求是否有效
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @return true-有效请求 ,false-无效请求
     */
    public static boolean testGet(String url) {
        // A null param map means only the query already in the URL is sent.
        return testGet(url, null);
    }

    /**
     * 测试Get请求是否有效
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @param param Get方法URL参数
     * @return true-有效请求 ,false-无效请求
     */
    public static boolean testGet(String url, Map<String, String> param) {
        // Stays null until execute returns, so closeResponse in finally is harmless when building
        // or sending the request fails.
        CloseableHttpResponse response = null;
        try {
            // Fixed at 10000 ms, covering the connect, pool-lease and read steps set in
            // buildGetRequest.
            HttpGet request = buildGetRequest(url, param, null,10000);
            response = HTTP_CLIENT.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Compares the first digit of the code as text, so 200 through 299 pass: 204 gives
            // true, 301 or 404 gives false.
            if (!String.valueOf(statusCode).startsWith("2")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // The stack trace is logged under the URL and control falls to the final return, so a
            // malformed URL or a timeout reads the same as a non-2xx status.
            LOGGER.error(url, e);
        } finally {
            closeResponse(response);
        }
        return false;
    }

    /**
     * 调用Http Get请求
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    public static String doGet(String url) {
        // Delegates with no extra parameters; the fixed 10000 ms timeout applies.
        return doGet(url, null);
    }

    /**
     * 调用Http Get请求
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @param param Get方法URL参数
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    @SneakyThrows
    public static String doGet(String url, Map<String, String> param) {
        CloseableHttpResponse response = null;
        try {
            HttpGet request = buildGetRequest(url, param, null,10000);
            response = HTTP_CLIENT.execute(request);
            return readResponseBody(response);
        } catch (Exception e) {
            // Only the URL is logged here; the caller gets the original exception, and
            // @SneakyThrows lets checked ones such as IOException pass without a throws clause.
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    /**
     * 调用Http Get请求
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @param param Get方法URL参数
     * @param header 请求的Http Header
     * @param timeout 请求超时时间
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    @SneakyThrows
    public static String doGet(String url, Map<String, String> param, Map<String, String> header, int timeout) {
        CloseableHttpResponse response = null;
        try {
            // The caller's timeout goes straight to buildGetRequest for all three timeouts,
            // without the greater-than-zero check doPost applies.
            HttpGet request = buildGetRequest(url, param, header, timeout);
            response = HTTP_CLIENT.execute(request);
            return readResponseBody(response);
        } catch (Exception e) {
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    /**
     * 调用Http Get请求
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @param param Get方法URL参数
     * @return 响应结果,二进制byte数组
     */
    @SneakyThrows
    public static byte[] doGetBytes(String url, Map<String, String> param) {
        CloseableHttpResponse response = null;
        try {
            HttpGet request = buildGetRequest(url, param, null, 10000);
            response = HTTP_CLIENT.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is not read on failure, so the exception message carries only the status
            // code.
            if (statusCode != STATUS_OK) {
                String msg = String.format("错误码 : %d", statusCode);
                throw new RuntimeException(msg);
            }
            // Reads the whole body into memory before finally closes the response.
            return EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    /**
     * 调用Http Get请求
     *
     * @param url 请求URL地址 ,GET参数支持直接跟?值,GET或者传递唯一GET参数key
     * @param param Get方法URL参数
     * @return 响应结果,输入流,由调用方关闭
     */
    @SneakyThrows
    public static InputStream doGetStream(String url, Map<String, String> param) {
        CloseableHttpResponse response = null;
        try {
            HttpGet request = buildGetRequest(url, param, null, 10000);
            response = HTTP_CLIENT.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Same exact-200 rule as doGetBytes; on failure the catch block below closes the
            // response.
            if (statusCode != STATUS_OK) {
                String msg = String.format("错误码 : %d", statusCode);
                throw new RuntimeException(msg);
            }
            // 成功时响应保持打开,关闭返回的流即释放连接
            return response.getEntity().getContent();
        } catch (Exception e) {
            LOGGER.error(url);
            // There is no finally here, so this explicit close is what frees the connection when
            // the request or status check fails.
            closeResponse(response);
            throw e;
        }
    }

    /**
     * 调用Http Post请求
     *
     * @param url 请求URL地址
     * @param param Post方法URL参数
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    public static String doPost(String url, Map<String, String> param) {
        // A timeout of -1 skips the per-request config, leaving the client's default timeouts in
        // force.
        return doPost(url, param, null, -1);
    }

    /**
     * 调用Http Post请求
     *
     * @param url 请求URL地址
     * @param param Post方法URL参数
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    public static String doPost(String url, Map<String, String> param, int timeout) {
        return doPost(url, param, null, timeout);
    }

    /**
     * 调用Http Post请求
     *
     * @param url 请求URL地址
     * @param param Post方法URL参数
     * @param header 请求的Http Header
     * @param timeout 请求超时时间
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    @SneakyThrows
    public static String doPost(String url, Map<String, String> param, Map<String, String> header, int timeout) {
        CloseableHttpResponse response = null;
        try {
            HttpPost post = new HttpPost(url);
            if (param != null) {
                List<BasicNameValuePair> list = new ArrayList<>();
                // Each key becomes one form field; with a null map the POST is sent with no body
                // at all.
                for (String key : param.keySet()) {
                    list.add(new BasicNameValuePair(key, param.get(key)));
                }
                // Form-encoded in UTF-8, so {a=1, b="x y"} is sent as a=1&b=x+y.
                post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
            }
            if (header != null) {
                // setHeader replaces any existing header of the same name, so each map entry
                // yields exactly one header.
                header.forEach(post::setHeader);
            }
            // A timeout of zero or less leaves the request without its own config.
            if (timeout > 0) {
                post.setConfig(RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).build());
            }
            response = HTTP_CLIENT.execute(post);
            return readResponseBody(response);
        } catch (Exception e) {
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    /**
     * 调用Http Post请求
     *
     * @param url 请求URL地址
     * @param json json格式
     * @param header 请求的Http Header
     * @param timeout 请求超时时间
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    @SneakyThrows
    public static String doPostJson(String url, String json, Map<String, String> header, int timeout) {
        // This uses the shared HTTP_CLIENT, which is never closed; only the response is
        // closed here.
        CloseableHttpClient client = HTTP_CLIENT;
        CloseableHttpResponse response = null;
        try {
            HttpPost post = new HttpPost(url);
            // The JSON string is sent as given, with a content type of application/json in UTF-8;
            // it is not parsed or checked.
            post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            if (header != null) {
                header.forEach(post::setHeader);
            }
            if (timeout > 0) {
                post.setConfig(RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).build());
            }
            response = client.execute(post);
            return readResponseBody(response);
        } catch (Exception e) {
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    /**
     * 调用Http Post请求
     *
     * @param url 请求URL地址
     * @param param Post方法URL参数
     * @return 响应结果,注意类型,可能是XML,字符串,JSON或者二进制BASE64
     */
    @SneakyThrows
    public static String doPostMultiPart(String url, Map<String, String> param) {
        CloseableHttpResponse response = null;
        try {
            HttpPost post = new HttpPost(url);
            // Every parameter becomes a text part; no file parts are added.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            if (param != null) {
                for (String key : param.keySet()) {
                    builder.addTextBody(key, param.get(key));
                }
                // With a null map no entity is set and the POST has no body; an empty map still
                // sends a multipart body with no parts.
                post.setEntity(builder.build());
            }
            response = HTTP_CLIENT.execute(post);
            return readResponseBody(response);
        } catch (Exception e) {
            LOGGER.error(url);
            throw e;
        } finally {
            closeResponse(response);
        }
    }

    private static HttpGet buildGetRequest(String url, Map<String, String> param, Map<String, String> header, int timeout) throws URISyntaxException {
        String prefix = "?";
        String get = null;
        if (url.contains(prefix)) {
            get = url.substring(url.lastIndexOf(prefix) + 1);
            url = url.substring(0, url.lastIndexOf(prefix));
        }
        URIBuilder uriBuilder = new URIBuilder(url);
        if (param != null) {
            // Map entries are added before the URL's own pairs, and addParameter appends, so param
            // {a=1} with "?a=2" yields "?a=1&a=2" rather than one replacing the other.
            param.forEach(uriBuilder::addParameter);
        }
        if (get != null && get.length() > 0) {
            // Empty segments such as the middle of "a=1&&b=2" are skipped, and segments without
            // "=" are dropped by parseQueryParam returning null.
            Arrays.stream(get.split("&"))
                    .filter(f -> f != null && f.length() > 0)
                    .map(HttpClientUtil::parseQueryParam)
                    .filter(Objects::nonNull)
                    .forEach(s -> s.forEach(uriBuilder::addParameter));
        }
        URI uri = uriBuilder.build();
        HttpGet request = new HttpGet(uri);
        //打开连接超时
        request.setConfig(RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).build());
        if (header != null) {
            header.forEach(request::setHeader);
        }
        return request;
    }

    /**
     * Uses the first "=", so "k=a=b" yields key "k" and value "a=b". A segment with no "=" (such as
     * "flag") returns null and is dropped by the caller, not sent as an empty parameter. Key and value
     * are URL decoded, since URIBuilder encodes them again.
     */
    @SneakyThrows
    private static Map<String, String> parseQueryParam(String s) {
        String prefix = "=";
        if (!s.contains(prefix)) {
            return null;
        }
        // Both substrings use the first "=", so any later "=" stays in the value.
        String key = URLDecoder.decode(s.substring(0, s.indexOf(prefix)), "utf-8");
        String value = URLDecoder.decode(s.substring(s.indexOf(prefix) + 1), "utf-8");
        Map<String, String> param = new HashMap<>(1);
        param.put(key, value);
        return param;
    }

    /**
     * 读取响应内容
     */
    private static String readResponseBody(CloseableHttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // The body is read before the status check so a failure carries the server's reply as its
        // message, e.g. a 500 error page becomes the RuntimeException text.
        String body = EntityUtils.toString(response.getEntity(), "utf-8");
        if (STATUS_OK != statusCode) {
            throw new RuntimeException(body);
        }
        return body;
    }

    /**
     * Close failures are logged, not thrown, so a failed close in a finally block never replaces
     * the method's result or the exception already in flight.
     */
    private static void closeResponse(CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

}
