/*
 * Request body that names one user in up to three ways. All three fields are text, the id
 * included, and any of them may be null.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Body of /uis/rest/user/getUserInfo: the user is found by id, else by login name, else by telephone.
 */
@ApiModel(value = "用户信息查询参数类", description = "用户信息查询参数类")
public class ParamUserInfo {
    @ApiModelProperty(value = "用户id")
    private String userId;
    @ApiModelProperty(value = "登录名")
    private String username;
    @ApiModelProperty(value = "电话")
    private String telPhone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }
}
