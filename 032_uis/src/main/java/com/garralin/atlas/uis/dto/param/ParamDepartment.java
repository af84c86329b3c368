package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Query of /sysAuthDepartment/getDepartments: without a key the tree under pid, with a key a list (with the roles when hasRole).
 */
@ApiModel(value = "部门查询参数类", description = "部门查询参数类")
public class ParamDepartment extends ParamPage {
    @ApiModelProperty(value = "主键")
    private Integer id;
    @ApiModelProperty(value = "父部门id")
    private String pid;
    @ApiModelProperty(value = "是否附带角色")
    private Boolean hasRole = false;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Boolean getHasRole() {
        return hasRole;
    }

    public void setHasRole(Boolean hasRole) {
        this.hasRole = hasRole;
    }
}
