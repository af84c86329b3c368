/*
 * Carries the filter, paging and sort parameters of a resource list request as nullable properties
 * with plain getters and setters and no defaults. An omitted parameter stays null, and whatever
 * reads the bean decides what null means.
 */
package com.garralin.atlas.map.base.bean.query;

/**
 * Request parameters of the resource lists.
 */
public class BaseResourcesQueryBean {

    /**
     * No range check is made here: a null, zero or negative pageIndex or rows is stored as given.
     */
    private Integer pageIndex;
    private Integer rows;
    private String name;
    /**
     * The Boolean wrappers have three states, null, true and false, so a reader must handle null
     * explicitly rather than unboxing it.
     */
    private Boolean needWkt;
    private Boolean isRecursion;
    private String resId;
    private Integer type;
    private String nodeId;
    private String regionCode;
    /**
     * Start and end are Long values with no ordering check, so an end earlier than the start is
     * accepted as is.
     */
    private Long startTime;
    private Long endTime;
    private String catalogId;
    /**
     * The geometry arrives as plain text and is stored unparsed.
     */
    private String wkt;
    private Integer favorite;
    private Integer authType;
    /**
     * Sort is free text and is stored without any check against a set of allowed values.
     */
    private String sort;
    private Integer status;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getNeedWkt() {
        return needWkt;
    }

    public void setNeedWkt(Boolean needWkt) {
        this.needWkt = needWkt;
    }

    /**
     * The getter name getIsRecursion makes JavaBeans introspection name the property isRecursion.
     */
    public Boolean getIsRecursion() {
        return isRecursion;
    }

    public void setIsRecursion(Boolean isRecursion) {
        this.isRecursion = isRecursion;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
