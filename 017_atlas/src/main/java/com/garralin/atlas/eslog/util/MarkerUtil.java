/*
 * Packs log context fields into a JSON object and uses its text as the name of an SLF4J Marker, so
 * structured data travels with a log call inside the marker.
 */
package com.garralin.atlas.eslog.util;

import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Marker构造器
 *
 */
public class MarkerUtil {
    /**
     * 将非空字段组装为JSON，并以其文本作为Marker名称
     */
    public static Marker getMarker(String userName, String ip, String url, String eventType,
                                   String operationObject, String description, String result,
                                   String label, String customize) {
        // A field is added only when it is not blank, so null, empty or whitespace-only arguments
        // leave no key at all; with every argument blank the marker name is {}.
        JSONObject json = new JSONObject();
        if (StrUtil.isNotBlank(userName)) {
            json.put("userName", userName);
        }

        if (StrUtil.isNotBlank(ip)) {
            // The ip argument is stored under the clientIp key, not ip.
            json.put("clientIp", ip);
        }

        if (StrUtil.isNotBlank(url)) {
            json.put("url", url);
        }

        if (StrUtil.isNotBlank(eventType)) {
            json.put("eventType", eventType);
        }

        if (StrUtil.isNotBlank(operationObject)) {
            json.put("operationObject", operationObject);
        }

        if (StrUtil.isNotBlank(description)) {
            json.put("description", description);
        }

        if (StrUtil.isNotBlank(result)) {
            json.put("result", result);
        }

        if (StrUtil.isNotBlank(label)) {
            json.put("label", label);
        }

        if (StrUtil.isNotBlank(customize)) {
            json.put("customize", customize);
        }

        return MarkerFactory.getMarker(json.toJSONString());
    }
}
