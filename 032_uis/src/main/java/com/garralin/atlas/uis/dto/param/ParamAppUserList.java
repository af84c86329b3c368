/*
 * Carries the query for listing the users who may access an application: an appkey, a page index
 * and size, a region code, an organization id and a recursive flag. The Swagger annotations only
 * describe the fields in the API docs. Nothing here validates or defaults them, so any field left
 * unset is null.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "获取拥有访问应用(appkey)权限的用户列表接口", description = "获取拥有访问应用(appkey)权限的用户列表接口")
public class ParamAppUserList {

    /**
     * The fields have no access modifier, so classes in the same package can read and write them
     * without going through the accessors.
     */
    @ApiModelProperty(value = "appkey")
    String appkey;

    /**
     * The example value 1 is documentation only; pageIndex has no default and stays null until it
     * is set.
     */
    @ApiModelProperty(value = "页面索引", example = "1")
    Integer pageIndex;

    @ApiModelProperty(value = "页面大小", example = "10")
    Integer pageSize;

    @ApiModelProperty(value = "行政区划代码")
    String regionCode;

    @ApiModelProperty(value = "组织机构Id")
    String organizationid;

    @ApiModelProperty(value = "递归")
    Boolean recursive;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getOrganizationid() {
        return organizationid;
    }

    public void setOrganizationid(String organizationid) {
        this.organizationid = organizationid;
    }

    public Boolean getRecursive() {
        return recursive;
    }

    public void setRecursive(Boolean recursive) {
        this.recursive = recursive;
    }
}
