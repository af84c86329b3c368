/*
 * Filters for the user list, bound from query parameters on top of the key and paging inherited
 * from ParamPage.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Query of /sysAuth/getUsers.
 */
@ApiModel(value = "用户查询参数类", description = "用户查询参数类")
public class ParamUser extends ParamPage {
    @ApiModelProperty(value = "主键")
    private Integer id;
    @ApiModelProperty(value = "登录名")
    private String name;
    /**
     * A BigInteger, so any integer text binds without overflow.
     */
    @ApiModelProperty(value = "状态")
    private java.math.BigInteger state;
    /**
     * Held as text, as pid is in the department parameters.
     */
    @ApiModelProperty(value = "部门id")
    private String depId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.math.BigInteger getState() {
        return state;
    }

    public void setState(java.math.BigInteger state) {
        this.state = state;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }
}
