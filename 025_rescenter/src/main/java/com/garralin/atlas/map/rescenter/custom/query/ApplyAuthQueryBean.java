/*
 * Request bean that binds the query and approval parameters for usage applications. Every field is
 * boxed, so any parameter absent from the request stays null, and the code reading the bean must
 * check before unboxing. No field is validated here.
 */
package com.garralin.atlas.map.rescenter.custom.query;

/**
 * Query and approval of usage applications; times are epoch milliseconds.
 */
public class ApplyAuthQueryBean {

    /**
     * Boxed String with no default. A request without it leaves null.
     */
    private String id;

    private Integer status;

    private String msg;

    /**
     * Paging values without defaults. A null pageIndex or rows has to be handled by whoever builds
     * the page request.
     */
    private Integer pageIndex;

    private Integer rows;

    /**
     * A Boolean, so it has three states: true, false and null when the parameter is absent.
     */
    private Boolean apply;

    /**
     * Kept exactly as sent, without trimming or changing case.
     */
    private String resName;

    /**
     * These hold raw longs, and new Date(applyStartTime) turns one into a Date.
     */
    private Long applyStartTime;

    private Long applyEndTime;

    private Long approveStartTime;

    /**
     * Nothing checks that a start comes before its end, so an inverted range is passed on as
     * given.
     */
    private Long approveEndTime;

    private Integer queryType;

    /**
     * Free text that the bean does not check against any list of allowed values.
     */
    private String querySort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public Boolean getApply() {
        return apply;
    }

    public void setApply(Boolean apply) {
        this.apply = apply;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public Long getApplyStartTime() {
        return applyStartTime;
    }

    public void setApplyStartTime(Long applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public Long getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(Long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public Long getApproveStartTime() {
        return approveStartTime;
    }

    public void setApproveStartTime(Long approveStartTime) {
        this.approveStartTime = approveStartTime;
    }

    public Long getApproveEndTime() {
        return approveEndTime;
    }

    public void setApproveEndTime(Long approveEndTime) {
        this.approveEndTime = approveEndTime;
    }

    public Integer getQueryType() {
        return queryType;
    }

    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    public String getQuerySort() {
        return querySort;
    }

    public void setQuerySort(String querySort) {
        this.querySort = querySort;
    }

}
