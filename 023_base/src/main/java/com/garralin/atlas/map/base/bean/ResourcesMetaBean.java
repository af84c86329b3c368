/*
 * Holds one resource record as plain mutable state: a bean with a no-argument constructor and a
 * private field with a public getter and setter for each property, with no logic, defaults or
 * validation. Every field is a wrapper or reference type, so any property that was never set reads
 * back as null rather than 0 or false. Code that unboxes an Integer, Long or Boolean from it must
 * check for null first.
 */
package com.garralin.atlas.map.base.bean;

import java.util.Date;

/**
 * A resource of the resource centre as the pages show it.
 */
public class ResourcesMetaBean {

    /**
     * Identifiers use different types: id and sourceId are strings and userid is a Long, so
     * comparing them across fields needs an explicit conversion.
     */
    private String id;
    private String name;
    private Integer type;
    private Long userid;
    private String sourceId;
    private String access;
    private String metaData;
    private Date updateTime;
    private Date createTime;
    private Date periodTime;
    private String insCode;
    private Integer authType;
    private Integer previewAble;
    private Integer status;
    private Integer applyCount;
    private String regionCode;
    private Integer source;
    /**
     * The geometry is kept as text; nothing in this bean parses or checks it, so a malformed value
     * is carried through unchanged.
     */
    private String wkt;
    private String thumb;
    private Boolean isSecret;
    private Boolean isMine;
    /**
     * The counts are nullable Integers, so adding visitNum or downloadNum into int arithmetic
     * while either is unset throws NullPointerException on unboxing.
     */
    private Integer visitNum;
    private Integer downloadNum;
    private String regionStr;
    private Integer favorite;
    private Integer applyStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it (for example with
     * setTime) changes this bean too; createTime and periodTime behave the same way.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Stores the caller's Date by reference, so later changes to that object show through this
     * bean.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(Date periodTime) {
        this.periodTime = periodTime;
    }

    public String getInsCode() {
        return insCode;
    }

    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getPreviewAble() {
        return previewAble;
    }

    public void setPreviewAble(Integer previewAble) {
        this.previewAble = previewAble;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(Integer applyCount) {
        this.applyCount = applyCount;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * For a Boolean wrapper, JavaBeans introspection recognises only a get-prefixed reader, and
     * getIsSecret yields the property name isSecret; getIsMine works the same way, so renaming
     * either pair changes the property name that bean-based tools see.
     */
    public Boolean getIsSecret() {
        return isSecret;
    }

    public void setIsSecret(Boolean isSecret) {
        this.isSecret = isSecret;
    }

    public Boolean getIsMine() {
        return isMine;
    }

    public void setIsMine(Boolean isMine) {
        this.isMine = isMine;
    }

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public Integer getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(Integer downloadNum) {
        this.downloadNum = downloadNum;
    }

    public String getRegionStr() {
        return regionStr;
    }

    public void setRegionStr(String regionStr) {
        this.regionStr = regionStr;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }
}
