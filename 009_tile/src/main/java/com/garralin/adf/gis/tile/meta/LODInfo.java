/*
 * Holds one level's ID, scale and resolution, and serializes a list of these into a fastjson array
 * string whose objects use the keys LevelID, Scale and Resolution.
 */
package com.garralin.adf.gis.tile.meta;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;

@Data
public class LODInfo {
    private Integer levelID;
    private Double scale;
    private Double resolution;

    /**
     * The output keeps the list order; an empty list gives "[]", and a null list throws
     * NullPointerException in the loop.
     */
    public static String toJsonString(List<LODInfo> lodInfoList) {
        JSONArray array = new JSONArray();
        for (LODInfo info: lodInfoList) {
            // ordered object so the keys keep their insertion order in the output
            JSONObject obj = new JSONObject(true);
            obj.put("LevelID", info.getLevelID());
            obj.put("Scale", info.getScale());
            obj.put("Resolution", info.getResolution());
            array.add(obj);
        }
        return JSONArray.toJSONString(array);
    }
}
