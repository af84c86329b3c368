/*
 * Request body for the short user lookup, holding two nullable text fields and, unlike
 * ParamUserInfo, no telephone.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Body of /uis/rest/user/getUserSimpleInfo: the user is found by login name, else by id.
 */
@ApiModel(value = "用户简要信息查询参数类", description = "用户简要信息查询参数类")
public class ParamUserInfoSimple {
    @ApiModelProperty(value = "用户id")
    private String userId;
    @ApiModelProperty(value = "登录名")
    private String username;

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
}
