package com.garralin.onemap4.biz.zxfx.vo;

/**
 * A result data set of a task: its id (the table holding it), name and row count.
 */
public class ZxfxResultListVO {

    private String dataSetId;
    private String name;
    private Integer count;

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
