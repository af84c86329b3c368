/*
 * Carries an application's fields into the add and edit actions, bound either from a JSON body or
 * from query parameters; the tests use both. The tests send only name, type, parentid and url when
 * adding. Two applications added one after the other at the root come back with consecutive
 * orders, so order can be left null on add.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An application as added or edited through /sysAuthApp.
 */
@ApiModel(value = "应用程序属性类", description = "应用程序属性类")
public class ParamCompleteApplication {
    /**
     * Left null on add; edit uses it to choose the application to change.
     */
    @ApiModelProperty(value = "主键")
    private Integer id;
    @ApiModelProperty(value = "父应用id，-1为根")
    private Integer parentid;
    @ApiModelProperty(value = "排序")
    private Integer order;
    @ApiModelProperty(value = "状态")
    private Integer status;
    @ApiModelProperty(value = "名称")
    private String name;
    /**
     * In the tests, deleting type "0" applications sends one sign-out notice per application.
     */
    @ApiModelProperty(value = "类型，0为注册到CAS的应用")
    private String type;
    @ApiModelProperty(value = "地址")
    private String url;
    @ApiModelProperty(value = "应用标识")
    private String identification;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}
