/*
 * Turns a handler's outcome into an ordered map with a state entry and, after it, either a data or
 * a message entry. Each builder makes a fresh LinkedHashMap, so iteration order puts state first.
 * buildSuccess passes its argument through toJsonValue, which turns protobuf messages into plain
 * maps by way of their JSON text and recurses into collections, leaving other values as they are.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Response maps of the web API: "state" is running, success or failed; "data" holds the result
 * (protobuf messages as their JSON form), "message" the failure.
 */
public class ResponseBuilder {
    /**
     * One shared mapper, used only to parse the protobuf printer's JSON text back into a Map.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static final String STATE = "state";
    public static final String DATA = "data";
    public static final String MESSAGE = "message";
    public static final String STATE_RUNNING = "running";
    public static final String STATE_SUCCESS = "success";
    public static final String STATE_FAILED = "failed";

    public static Map<String, Object> buildRunning() {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(STATE, STATE_RUNNING);
        return response;
    }

    public static Map<String, Object> buildSuccess(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(STATE, STATE_SUCCESS);
        response.put(DATA, toJsonValue(data));
        return response;
    }

    public static Map<String, Object> buildFailed(Throwable throwable) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(STATE, STATE_FAILED);
        // getRootCauseMessage follows the cause chain to its deepest exception and reports that
        // exception's short class name and message, so an IOException wrapped in a
        // RuntimeException shows up as the IOException's text.
        response.put(MESSAGE, ExceptionUtils.getRootCauseMessage(throwable));
        return response;
    }

    /**
     * The RpcDescDataRespond check has to stay ahead of the MessageOrBuilder check, because a
     * message of that type would otherwise take the generic descriptor path.
     */
    private static Object toJsonValue(Object data) {
        // The committed RpcDescDataRespond numbers data_desc 2 where the descriptor says 1, so its
        // map is read through the accessor, not through the descriptor.
        if (data instanceof RpcDescDataRespond) {
            return Collections.singletonMap("data_desc", ((RpcDescDataRespond) data).getDataDescMap());
        }
        if (data instanceof MessageOrBuilder) {
            try {
                // includingDefaultValueFields keeps fields that hold zero, empty or false values
                // in the output, and preservingProtoFieldNames keeps the .proto names, so a field
                // named data_desc is printed as data_desc rather than dataDesc.
                String json = JsonFormat.printer().includingDefaultValueFields().preservingProtoFieldNames().print((MessageOrBuilder) data);
                // Parsing the text back lets the response hold nested maps, lists, strings,
                // numbers and booleans rather than a single JSON string.
                return OBJECT_MAPPER.readValue(json, Map.class);
            } catch (InvalidProtocolBufferException | JsonProcessingException e) {
                // Either failure is rethrown unchecked, so buildSuccess throws and returns no
                // response map.
                throw new IllegalStateException(e);
            }
        }
        // Each element is converted on its own, so a list of messages becomes a list of maps. A
        // Map is not a Collection, so a Map, like null and any other value, is returned unchanged.
        if (data instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object value : (Collection<?>) data) {
                values.add(toJsonValue(value));
            }
            return values;
        }
        return data;
    }
}
