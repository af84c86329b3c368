package com.garralin.atlas.uis.dto.param;

import io.swagger.annotations.ApiModelProperty;

/**
 * Search key and paging shared by the list queries; they land in the same-named fields of TbsysBase.
 */
public class ParamPage {
    @ApiModelProperty(value = "查询关键字")
    private String key;
    @ApiModelProperty(value = "页码，从0开始")
    private Integer pageIndex;
    @ApiModelProperty(value = "每页行数")
    private Integer rows;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }
}
