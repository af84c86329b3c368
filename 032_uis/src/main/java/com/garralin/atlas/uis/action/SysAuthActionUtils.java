/*
 * Static helper that wraps any value in a PermissionCountResponse, setting it as both raw data and
 * data, and returns it typed as PermissionResponse.
 */
package com.garralin.atlas.uis.action;

import com.garralin.atlas.uis.utils.PermissionCountResponse;
import com.garralin.atlas.uis.utils.PermissionResponse;

public class SysAuthActionUtils {


    /**
     * 封装简洁的返回数据格式
     * @param rawData 原始数据
     * @return
     */
    public static PermissionResponse wrapperReturnData(Object rawData) {
        PermissionCountResponse response = new PermissionCountResponse();
        response.setRawData(rawData);
        response.setData(rawData);
        return response;
    }

}
