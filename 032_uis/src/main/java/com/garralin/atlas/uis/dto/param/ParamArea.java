/*
 * Query parameters bound for the area list and tree endpoints, adding id, code, type and center to
 * the key and paging inherited from ParamPage.
 */
package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Query of the area lists and trees: type "0" reads the national division tree, center "1" keeps the whole subtree.
 */
@ApiModel(value = "区域查询参数类", description = "区域查询参数类")
public class ParamArea extends ParamPage {
    /**
     * The tests ask for the tree from the top with id -1 and type 1.
     */
    @ApiModelProperty(value = "主键")
    private Integer id;
    @ApiModelProperty(value = "区划代码")
    private String code;
    @ApiModelProperty(value = "类型，0为行政区划")
    private String type;
    /**
     * The tests set this to 1 with type 0 and no code, and read nodes two levels down in the
     * result.
     */
    @ApiModelProperty(value = "是否返回整棵子树，1为是")
    private String center;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }
}
