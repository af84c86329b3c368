/*
 * Request bean for paging the key list. Both fields are boxed Integers that stay null when the
 * request leaves them out.
 */
package com.garralin.atlas.map.rescenter.custom.query;

/**
 * Paging of the app-key list.
 */
public class KeyQueryBean {

    private Integer pageIndex;

    private Integer rows;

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
