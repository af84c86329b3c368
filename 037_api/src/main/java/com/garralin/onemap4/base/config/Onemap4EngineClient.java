package com.garralin.onemap4.base.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * HTTP calls to the outside analysis engines: the overlay-analysis server (onemap4.geoserver3-url) and the two model
 * sources of online analysis (onemap4.model-source.atlas-url, type 1; onemap4.model-source.engine-url, type 2).
 * Their answers are JSON {"StatusCode", "Message", "Results"}.
 */
@Component
public class Onemap4EngineClient {

    @Value("${onemap4.geoserver3-url}")
    private String geoserver3Url;

    @Value("${onemap4.model-source.atlas-url}")
    private String atlasUrl;

    @Value("${onemap4.model-source.engine-url}")
    private String engineUrl;

    private final RestTemplate restTemplate = new RestTemplate();

    public String geoserver3Url() {
        return geoserver3Url;
    }

    /** The base URL of a model source: 1 atlas, 2 the analysis engine. */
    public String modelSourceUrl(Integer type) {
        if (type == null || (type != 1 && type != 2)) {
            throw new IllegalArgumentException("模型来源类型只能是1或2: " + type);
        }
        return type == 1 ? atlasUrl : engineUrl;
    }

    public JSONObject get(String url, Map<String, ?> params) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
        if (params != null) {
            params.forEach((k, v) -> {
                if (v != null) {
                    builder.queryParam(k, v);
                }
            });
        }
        return JSON.parseObject(restTemplate.getForObject(builder.build().encode().toUri(), String.class));
    }

    public JSONObject post(String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(url, new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    /** The Results of an answer whose StatusCode is 200; otherwise the engine's Message as an error. */
    public static Object results(JSONObject answer) {
        if (answer == null || !Integer.valueOf(200).equals(answer.getInteger("StatusCode"))) {
            throw new IllegalStateException(answer == null ? "分析服务无应答" : answer.getString("Message"));
        }
        return answer.get("Results");
    }
}
