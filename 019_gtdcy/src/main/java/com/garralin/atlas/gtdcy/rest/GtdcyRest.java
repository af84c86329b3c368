/*
 * Wraps the remote cloud-query HTTP API under /cloudQuery/v3 for the rest of the application. At
 * startup, init builds a JWT from the configured app key and secret. It stores that token and the
 * app key in one static header set, which every call except getToken sends. GET calls turn their
 * parameter map into a URI template through dealGetUri, and RestTemplate fills that template from
 * the same map; add and addResult post form data built by the request objects. Each call passes
 * its response through dealResponse and turns any exception into a failed OpRes, so callers check
 * the success flag rather than catch; resolveResult then pulls the typed data field out of a
 * successful result.
 */
package com.garralin.atlas.gtdcy.rest;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.gtdcy.config.AtlasGtdcyProperties;
import com.garralin.atlas.gtdcy.data.AddQueryInfo;
import com.garralin.atlas.gtdcy.data.AddResultInfo;
import com.garralin.atlas.gtdcy.data.response.OpRes;
import com.garralin.atlas.gtdcy.utils.JwtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class GtdcyRest {

    private static final Logger log = LoggerFactory.getLogger(GtdcyRest.class);

    @Resource
    private RestTemplate restTemplate;

    @Resource
    private AtlasGtdcyProperties properties;

    /**
     * Static, so one header set is shared by every instance and every request; only init writes
     * it, and each later call reads it.
     */
    private static HttpHeaders gtdcyHeader;

    /**
     * Runs after injection, which matters because the token needs the key and secret from
     * properties.
     */
    @PostConstruct
    public void init() {
        // The id "1" and the -1 passed here are the same id and time values that getToken sends as
        // request parameters.
        String token = JwtUtils.createJWT("1", properties.getAppKey() , properties.getAppSecret(), -1L);
        gtdcyHeader = new HttpHeaders();
        gtdcyHeader.add("token", token);
        gtdcyHeader.add("appkey", properties.getAppKey());
    }

    /**
     * 获取接口调用凭据
     */
    public OpRes<JSONObject> getToken() {
        Map<String, Object> params = new HashMap<>();
        try {
            //id	string	用户身份识别
            //time	number	令牌有效期
            //appkey	string	地物APP-ID
            //appsecret	string	地物APP-SECRET
            params.put("id", "1");
            params.put("time", -1);
            params.put("appkey", this.properties.getAppKey());
            params.put("appsecret", this.properties.getAppSecret());
            // Logged through maskSecret, so the secret never appears in the log while params still
            // holds the real value for the request.
            log.debug("获取接口调用凭据, params={}", maskSecret(params));

            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getToken");

            // No shared headers are sent here; the credentials travel as query parameters instead.
            // dealGetUri turns the four keys into a template such as ...?id={id}&time={time}&...,
            // and RestTemplate fills each placeholder from the same params map and encodes the
            // value.
            ResponseEntity<JSONObject> response = this.restTemplate.getForEntity(dealGetUri(url, params), JSONObject.class, params);
            log.info("获取接口调用凭据,params={},response={}", maskSecret(params), response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取接口调用凭据,params={}异常，异常原因是", maskSecret(params), e);
            // Any failure, from network errors to response parsing, ends up here as a failed
            // result carrying the exception message and no data.
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询项列表
     */
    public OpRes<JSONObject> getQueryItems() {
        JSONObject params = new JSONObject();
        try {

            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getQueryItems");

            // The URL has no placeholders, so the empty params object passed as URI variables
            // fills nothing.
            ResponseEntity<JSONObject> response = this.restTemplate.exchange(url, HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询项列表,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询项列表,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 提交云查询请求
     */
    public OpRes<JSONObject> add(AddQueryInfo data) {
        try {
            //设置header内容类型
            HttpHeaders formHeader = new HttpHeaders();
            // Copies the shared headers so that setting the form content type below does not
            // change gtdcyHeader, which all other calls reuse.
            formHeader.putAll(gtdcyHeader);
            formHeader.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

            // transferObject supplies the multi-value map that is written as the url-encoded form
            // body.
            HttpEntity<MultiValueMap<String, Object>> formEntity = new HttpEntity<>(data.transferObject(), formHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/add");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(url, HttpMethod.POST, formEntity, JSONObject.class);
            log.debug("提交云查询请求,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("提交云查询请求,params={}异常，异常原因是", data, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 重新查询接口
     */
    public OpRes<JSONObject> requestAgain(String id) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("id", id);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/requestAgain");

            // Example: requestAgain("42") builds the template .../requestAgain?id={id}, and
            // RestTemplate expands it to .../requestAgain?id=42 from the same params map.
            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("重新查询接口,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("重新查询接口,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询记录
     */
    public OpRes<JSONObject> getRecordById(String id) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("id", id);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getRecordById");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询记录,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询记录,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询记录
     */
    public OpRes<JSONObject> getRecordByRequestId(String requestId, String analyzeType) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("requestId", requestId);
            params.put("analyzeType", analyzeType);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getRecordByRequestId");

            // With two keys, the order of requestId and analyzeType in the query string follows
            // HashMap iteration rather than insertion order.
            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询记录,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询记录,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询状态
     */
    public OpRes<JSONObject> getRecordStateByRequestId(String requestId, String analyzeType) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("requestId", requestId);
            params.put("analyzeType", analyzeType);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getRecordStateByRequestId");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询记录,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询记录,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询状态
     */
    public OpRes<JSONObject> getRecordStateByRequestIds(String requestIds, String analyzeType) {
        Map<String, Object> params = new HashMap<>();
        try {
            // requestIds is passed through as one string and sent as a single query value; this
            // class neither splits nor checks it.
            params.put("requestIds", requestIds);
            params.put("analyzeType", analyzeType);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getRecordStateByRequestIds");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询记录,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询记录,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取云查询状态
     */
    public OpRes<JSONObject> getRecordStateBytIds(String ids) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("ids", ids);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getRecordStateBytIds");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取云查询记录,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取云查询记录,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取db解析结果
     */
    public OpRes<JSONObject> getDetailRecordById(String id) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("id", id);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getDetailRecordById");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取db解析结果,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取db解析结果,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取解析result json
     */
    public OpRes<JSONObject> getResultJSON(String requestId) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("requestId", requestId);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getResultJSON");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取db解析结果,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取db解析结果,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 获取web端默认展示页面
     */
    public OpRes<JSONObject> getShowHtml(String requestId, String type) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("requestId", requestId);
            params.put("type", type);
            HttpEntity<JSONObject> requestEntity = new HttpEntity<>(gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/getShowHtml");

            ResponseEntity<JSONObject> response = this.restTemplate.exchange(dealGetUri(url,params), HttpMethod.GET, requestEntity, JSONObject.class, params);
            log.debug("获取web端默认展示页面,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取web端默认展示页面,params={}异常，异常原因是", params, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 存储数据
     */
    public OpRes<JSONObject> addResult(AddResultInfo data) {
        try {
            // The shared header is used as it stands, with no content type set here, so the body
            // format is left to RestTemplate's message converters.
            HttpEntity<MultiValueMap<String, Object>> formEntity = new HttpEntity<>(data.transferObject(), gtdcyHeader);
            String url = this.properties.getServer().concat("/cloudQuery/").concat("v3").concat("/addResult");

            // postForEntity sends the same POST that exchange does in add; the response still goes
            // through dealResponse.
            ResponseEntity<JSONObject> response = this.restTemplate.postForEntity(url, formEntity, JSONObject.class);
            log.debug("获取web端默认展示页面,url={},response={}", url, response);
            return dealResponse(response);
        } catch (Exception e) {
            log.error("获取web端默认展示页面,params={}异常，异常原因是", data, e);
            return new OpRes(e.getMessage(), null, false);
        }
    }

    /**
     * 拼接get url
     */
    private String dealGetUri(@NotNull String uri, Map<String, Object> params) {
        // A null or empty map leaves the URI untouched, so a call with no parameters gets the bare
        // endpoint.
        if (ObjectUtil.isNotEmpty(params)) {
            uri = uri.concat("?");

            List<String> keys = new ArrayList<>();
            for (String key: params.keySet()) {
                // Each key becomes key={key}, a placeholder that RestTemplate later fills from the
                // same map by name; it does not put the value itself into the string.
                keys.add(key.concat("={").concat(key).concat("}"));
            }
            // Example: for keys requestId and type, .../getShowHtml becomes
            // .../getShowHtml?requestId={requestId}&type={type}.
            uri = uri.concat(String.join("&", keys));
        }
        return uri;
    }

    /**
     * 日志用参数副本，隐去appsecret
     */
    private Map<String, Object> maskSecret(Map<String, Object> params) {
        // Logs get a copy, so masking never touches the map that is actually sent.
        Map<String, Object> masked = new HashMap<>(params);
        if (masked.containsKey("appsecret")) {
            // The value is replaced only when the key is present; for maps without appsecret the
            // copy is logged unchanged.
            masked.put("appsecret", "******");
        }
        return masked;
    }

    /**
     * Gives a success only when the HTTP status is 200, the body is present and the body's own
     * code is 200. In that case the whole body becomes the result data.
     */
    private OpRes<JSONObject> dealResponse(@NotNull ResponseEntity<JSONObject> response) {
        JSONObject body = response.getBody();
        if (response.getStatusCode().equals(HttpStatus.OK) && body != null) {
            // ObjectUtil.equal treats a missing code (null) as unequal to 200, so a body without a
            // code is a failure that carries the body's message.
            if (ObjectUtil.equal(body.getInteger("code"), 200)) {
                return new OpRes("", body, true);
            } else {
                return new OpRes(body.getString("message"), null, false);
            }
        }
        // Reached only if RestTemplate returns instead of throwing for a non-200 status, or if the
        // body is empty; no message is available from the server, so it is left empty.
        return new OpRes("", null, false);
    }

    /**
     * Expects a successful result from this class, whose data is the whole response body; it
     * converts that body's inner "data" field to clazz. Failed results from this class carry null
     * data.
     */
    public <T> T resolveResult(OpRes<JSONObject> result, Class<T> clazz) {
        return result.getData().getObject("data", clazz);
    }
}
