/*
 * Reads the field list stored as JSON in a layer's RPC description into FieldInfo objects.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond;
import com.garralin.atlas.dataset.vector.manager.VectorDataManager.DataDesc$;
import com.garralin.atlas.web.api.v2.component.bean.AtlasGisToolkitBeanFactory;
import com.garralin.atlas.web.api.v2.dto.vector.FieldInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class RpcRespondUtils {

    @SneakyThrows
    public static List<FieldInfo> getVectorFieldInfo(RpcDescDataRespond rpcDescDataRespond) {
        Map<String, String> dataDesc = rpcDescDataRespond.getDataDescMap();
        // Parsing uses the shared ObjectMapper from the bean factory, and an absent key yields an
        // empty list. A JSON parse failure propagates unchecked through @SneakyThrows.
        if (dataDesc.containsKey(DataDesc$.MODULE$.FIELDS())) {
            return AtlasGisToolkitBeanFactory.getObjectMapper().readValue(dataDesc.get(DataDesc$.MODULE$.FIELDS()), new TypeReference<List<FieldInfo>>() {
            });
        } else {
            return new ArrayList<>();
        }
    }
}
