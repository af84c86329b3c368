/*
 * Carries the parameters of a paged catalogue resource query: page and row count, a resource type,
 * a search key, a menu id and a sort string. Each is a nullable wrapper, so a value the request
 * leaves out stays null.
 */
package com.garralin.atlas.map.rescenter.rescatalog.bean;

/**
 * Query of the resources of a catalogue (page from 0).
 */
public class CatalogNodeQueryBean {

    /**
     * Integer rather than int, so an unset page reads as null, not 0, and must be checked before
     * unboxing.
     */
    private Integer page;

    private Integer rows;

    private Integer resType;

    private String key;

    private String menuId;

    private String sort;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

}
