/*
 * Pulls the list of vector fields out of a Spark describe-data response. The value under
 * "atlas.data.fields" is a JSON string, which the shared ObjectMapper parses into FieldInfo
 * objects. When the key is absent, an empty list is returned.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;
import com.garralin.atlas.web.api.v2.dto.vector.FieldInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RpcRespondUtils {

    public static final  String ATLAS_DATA_FIELDS = "atlas.data.fields";

    public static List<FieldInfo> getVectorFieldInfo(RpcDescDataRespond rpcDescDataRespond) {

        Map<String, String> dataDescMap = rpcDescDataRespond.getDataDescMap();
        if (dataDescMap.containsKey(ATLAS_DATA_FIELDS)) {
            try {
                // The TypeReference keeps the generic List<FieldInfo> element type through
                // deserialization. Malformed JSON surfaces as a RuntimeException rather than an
                // empty list.
                return AtlasGisToolkitBeanFactory.getObjectMapper().readValue(dataDescMap.get(ATLAS_DATA_FIELDS), new TypeReference<List<FieldInfo>>() {
                });
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        return new ArrayList<>();
    }
}
