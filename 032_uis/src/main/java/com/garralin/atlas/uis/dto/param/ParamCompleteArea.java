/*
 * Fields that an area add request binds from the query string; the tests send only code and name.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * An area as added through /sysAuthArea/addAreaSonXzqh.
 */
@ApiModel(value = "区域属性类", description = "区域属性类")
public class ParamCompleteArea {
    /**
     * The areas test shows a second add under a name already in use being refused with a message.
     */
    @ApiModelProperty(value = "名称")
    private String name;
    @ApiModelProperty(value = "区划代码")
    private String code;
    @ApiModelProperty(value = "中心点")
    private String center;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }
}
