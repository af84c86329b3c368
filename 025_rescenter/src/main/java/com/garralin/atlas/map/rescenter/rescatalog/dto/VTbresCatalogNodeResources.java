/*
 * JPA entity over V_TBRES_CATALOG_NODE_RESOURCES, where each row, keyed by vid, carries a catalog
 * node's columns next to one resource's columns, so one Specification query through
 * VTbresCatalogNodeResourcesDao can filter on both at once. The node and the resource each keep
 * their own status and deletion flag in separate fields. Three text columns pass through
 * JsonDataUserType and the period time has a fixed Jackson format; the accessors are plain getter
 * and setter pairs.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * With XmlAccessType.NONE, JAXB binds only members carrying JAXB annotations; the TypeDef
 * registers JsonDataUserType under a short name, while the fields below name the class in full.
 */
@Entity
@Table(name = "V_TBRES_CATALOG_NODE_RESOURCES")
@XmlRootElement(name = "TbresCatalogNode")
@XmlAccessorType(XmlAccessType.NONE)
@TypeDef(
        name = "JsonDataUserType",
        typeClass = JsonDataUserType.class
)
public class VTbresCatalogNodeResources {


    /**
     * Row key read from vid, separate from nodeId and resId; no generator is declared, so an
     * instance must have its id set before it is persisted.
     */
    @Id
    @Column(name = "vid")
    protected String id;


    /**
     * Node columns run from here to nodeIsDel; resId onward belong to the resource.
     */
    @Column(name = "f_node_id")
    protected String nodeId;
    @Column(name = "f_catalog_id")
    protected String catalogId;
    @Column(name = "f_pid")
    protected String pid;
    @Column(name = "f_node_name")
    protected String nodeName;
    @Column(name = "f_keyword")
    protected String keyword;
    @Column(name = "f_level")
    protected Integer level;
    /**
     * Status of the node, kept apart from the resource's status field further down.
     */
    @Column(name = "f_node_status")
    protected Integer nodeStatus;
    @Column(name = "f_sort")
    protected Integer sort;
    /**
     * Read and written as JSON through JsonDataUserType, but the Java side sees only the String.
     */
    @Column(name = "f_node_meta_data")
    @Type(
            type = "com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType"
    )
    protected String nodeMetaData;
    /**
     * The node's deletion flag, separate from isDel, which belongs to the resource.
     */
    @Column(name = "f_node_is_del")
    protected Integer nodeIsDel;

    @Column(name = "f_res_id")
    protected String resId;
    @Column(name = "f_res_name")
    protected String resName;
    @Column(name = "f_type" )
    protected Integer type;
    @Column(name = "f_source_id" )
    protected String sourceId;
    @Column(name = "f_thumb" )
    protected String thumb;
    /**
     * access and metaData go through the same JSON user type as nodeMetaData.
     */
    @Column(name = "f_access" )
    @Type(type="com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType")
    protected String access;

    @Column(name = "f_meta_data" )
    @Type(type="com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;

    /**
     * Jackson writes this date as yyyy-MM-dd HH:mm:ss in GMT+8 whatever the server zone, so an
     * instant of midnight UTC prints as 08:00:00 on that day.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_period_time")
    protected Date periodTime;
    @Column(name = "f_ins_code")
    protected String insCode;
    @Column(name = "f_auth_type" )
    protected Integer authType;
    @Column(name = "f_preview_able" )
    protected Integer previewAble;
    @Column(name = "f_userid" )
    protected Long userid;

    /**
     * Resource status, distinct from nodeStatus.
     */
    @Column(name = "f_status" )
    protected Integer status;
    @Column(name = "f_region_code")
    protected String regionCode;
    @Column(name = "f_is_del" )
    protected Integer isDel;


    /**
     * Returns the vid key, not nodeId or resId; use those getters to reach the node or the
     * resource by their own keys.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(Integer nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * Returns the JSON text as loaded; no parsing happens here.
     */
    public String getNodeMetaData() {
        return nodeMetaData;
    }

    public void setNodeMetaData(String nodeMetaData) {
        this.nodeMetaData = nodeMetaData;
    }

    public Integer getNodeIsDel() {
        return nodeIsDel;
    }

    public void setNodeIsDel(Integer nodeIsDel) {
        this.nodeIsDel = nodeIsDel;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this entity's field too.
     */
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

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Reports the resource's flag; getNodeIsDel gives the node's.
     */
    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }
}
