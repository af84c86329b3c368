package com.garralin.atlas.web.api.v2.utils;

import java.util.List;
import java.util.Map;

public class MapUtils {

    /**
     * Removes the given keys from the map in place.
     */
    public static void filterKeys(Map<String, String> map, List<String> keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }
}
