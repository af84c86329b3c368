/*
 * Carries the paging, sort and filter parameters of the services list as nullable properties with
 * plain getters and setters and no defaults, so an omitted parameter stays null.
 */
package com.garralin.atlas.map.base.bean.query;

/**
 * Request parameters of the "my services" list.
 */
public class CustomServiceQueryBean {

    /**
     * This is a class-wide static value of 1 and sits outside the getter and setter pairs. Because
     * shared and SHARED_ON are both Integer objects, compare them with equals; == holds here only
     * because small Integer values are cached.
     */
    public static Integer SHARED_ON = 1;

    /**
     * pageIndex and rows are taken as given, including null, zero or negative values.
     */
    private Integer pageIndex;
    private Integer rows;
    private String sort;
    private String serviceId;
    /**
     * shared, sharedScope, resType and publish are nullable Integers, so a missing filter reads as
     * null, not 0.
     */
    private Integer shared;
    private Integer sharedScope;
    private String nodeId;
    private String catalogId;
    private Integer resType;
    private String name;
    private Integer publish;
    /**
     * Start and end times are Longs with no ordering or range check.
     */
    private Long startTime;
    private Long endTime;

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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getShared() {
        return shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public Integer getSharedScope() {
        return sharedScope;
    }

    public void setSharedScope(Integer sharedScope) {
        this.sharedScope = sharedScope;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPublish() {
        return publish;
    }

    public void setPublish(Integer publish) {
        this.publish = publish;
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
}
