/*
 * Checks a JSON reply that uses the status/message/data envelope and returns its data array. It
 * throws BusinessException for an empty reply or for a status other than OK.
 */
package com.garralin.atlas.map.base.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.response.BaseResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName AtlasVitleResponseUtils
 * @Description 请求响应值工具类
 **/
public class AtlasVitleResponseUtils {

    /**
     * 判断接口请求是否成功
     * @param message
     */
    public static JSONArray formatResponseMessage(String message){
        if (StringUtils.isEmpty(message)){
            throw new BusinessException("请求接口有误");
        }
        JSONObject jsonObject = JSONObject.parseObject(message);
        BaseResponse baseResponse = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
        String status = baseResponse.getStatus();
        // The comparison ignores case, so "ok" passes; a missing status fails and throws with the
        // reply's message.
        if(!("OK".equalsIgnoreCase(status))){
            throw new BusinessException(baseResponse.getMessage());
        }
        // An absent "data" key returns null, and a data value that is not a JSON array fails this
        // cast.
        return (JSONArray) jsonObject.get("data");
    }
}
