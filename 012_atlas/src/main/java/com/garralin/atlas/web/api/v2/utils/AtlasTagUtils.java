/*
 * Turns a plain or namespace-qualified name into an RPC data tag, leaving the namespace/local
 * split to RpcNameUtils.getRpcDataName.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataName;
import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataTag;

public class AtlasTagUtils {

    public static AtlasRpcDataTag getAtlasRpcDataTag(String name) {

        AtlasRpcDataName dataName = RpcNameUtils.getRpcDataName(name);
        return AtlasRpcDataTag.newBuilder().setDataName(dataName)
                .build();
    }

}
