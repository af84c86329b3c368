/*
 * Response wrapper returned by PermissionAop that adds a success flag and a rawData slot to
 * BaseObjectResponse. rawData lets a service return an unwrapped value inside this type. Its
 * getter is left out of Jackson output, and the aspect swaps the response for its non-null rawData
 * before classifying it.
 */
package com.garralin.atlas.uis.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.atlas.uis.common.response.BaseObjectResponse;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PermissionResponse")
@XmlAccessorType(XmlAccessType.NONE)
@ApiModel(value = "权限模块返回信息包装类", description = "包装返回信息为统一的格式")
public class PermissionResponse extends BaseObjectResponse {

    @ApiModelProperty(value = "service层返回的原始数据")
    protected Object rawData;

    /**
     * Defaults to true; within this class only the buildFailuaResponse builders set it to false.
     */
    @XmlElement
    @ApiModelProperty("接口请求是否成功")
    protected boolean success = true;

    @JsonIgnore
    public Object getRawData() {
        return rawData;
    }

    public void setRawData(Object rawData) {
        this.rawData = rawData;
    }

    /**
     * 接口请求是否成功
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Both builders set status FAILURE and success false and differ only in the message source;
     * here the message is the exception's own message, which may be null.
     */
    public static PermissionResponse buildFailuaResponse(Exception e) {
        PermissionResponse response = new PermissionResponse();
        response.setStatus("FAILURE");
        response.setSuccess(false);
        response.setMessage(e.getMessage());
        return response;
    }

    public static PermissionResponse buildFailuaResponse(String s)
    {
        PermissionResponse response = new PermissionResponse();
        response.setStatus("FAILURE");
        response.setSuccess(false);
        response.setMessage(s);
        return response;
    }
}
