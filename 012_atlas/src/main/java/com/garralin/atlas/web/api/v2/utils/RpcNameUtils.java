/*
 * Splits a data name of the form namespace:local into its parts for RPC messages, and converts
 * such a name into a view name.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.data.vector.spark.common.rpc.AtlasRpcDataName;

import org.apache.commons.lang3.StringUtils;

public class RpcNameUtils {

    public static AtlasRpcDataName getRpcDataName(String input) {
        String nameSpace = "";
        String localName = "";
        // Only the first two colon-separated tokens are used, so "a:b:c" gives namespace "a" and
        // local name "b". Both parts are trimmed, but a name without a colon is kept as is.
        if(input.contains(":")){
            // Empty tokens are kept, so ":name" yields an empty namespace and "ns:" an empty
            // local name.
            String [] names = StringUtils.splitPreserveAllTokens(input, ":");
            if(StringUtils.isNotBlank(names[0])){
                nameSpace = names[0].trim();
            }
            if(StringUtils.isNotBlank(names[1])){
                localName = names[1].trim();
            }
        } else {
            localName = input;
        }
        return AtlasRpcDataName.newBuilder().setNameSpace(nameSpace).setLocalName(localName).build();
    }

    public static String getViewName(String value) {
        int markIndex = value.indexOf(":");
        if (markIndex == -1) {
            return value;
        } else {
            // Only the first colon is replaced: "ns:roads" gives "ns_roads".
            return value.substring(0, markIndex) + "_" + value.substring(markIndex + 1);
        }
    }
}
