/*
 * Maps a row of tbres_resources, a registered resource with its owner, access details, metadata,
 * state flags, counters, times and two geometry columns. The integer constants give the values the
 * flag columns take. Hibernate fills the id on insert, and a custom user type converts both
 * geometries to and from the database. Both geometries are kept out of JSON replies, while the
 * transient wkt field can carry a text form of a geometry without being stored.
 */
package com.garralin.atlas.map.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.locationtech.jts.geom.Geometry;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A resource of the resource centre.
 */
@Entity
@Table(name = "tbres_resources")
public class TbresResources {

    /**
     * Values of isDel: the unregister job leaves f_is_del at 1, which is DELETED, so listings can
     * hide the row while it stays in the table.
     */
    public static final Integer EXIST = 0;
    public static final Integer DELETED = 1;

    public static final Integer PREVIEW_ABLE = 1;

    /**
     * Values of status: taking a resource off its node leaves f_status at 0 (UN_PUBLISHED), and
     * putting it back on sets 1 (PUBLISHED).
     */
    public static final Integer UN_PUBLISHED = 0;
    public static final Integer PUBLISHED = 1;

    /**
     * Values of source, which tells a resource published here apart from one brought in from
     * outside.
     */
    public static final Integer SOURCE_PUBLISH = 0;
    public static final Integer SOURCE_EXTERNAL = 1;

    /**
     * With the uuid2 strategy, Hibernate writes a random UUID string into an entity that has no id
     * when it is persisted, so callers leave id null on new rows.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_source_id")
    private String sourceId;

    /**
     * JSON with the connection details of the resource's table: address, dbType, user, password
     * and tableName. Registration adds a geometryType key read from the table, and list replies
     * blank out the password value.
     */
    @Column(name = "f_access")
    private String access;

    /**
     * JSON with srid and an extent (xmin, ymin, xmax, ymax). Registration builds f_geom from this
     * extent, for example 116 39 117 40 gives POLYGON((116 39,116 40,117 40,117 39,116 39)).
     */
    @Column(name = "f_meta_data")
    private String metaData;

    @Column(name = "f_thumb")
    private String thumb;

    @Column(name = "f_region_code")
    private String regionCode;

    @Column(name = "f_description")
    private String description;

    @Column(name = "f_geometry_type")
    private String geometryType;

    @Column(name = "f_fields")
    private String fields;

    @Column(name = "f_ins_code")
    private String insCode;

    /**
     * Type code of a classification (TbresResourcesClassify.type), for example a value between
     * 1001000 and 1002000 for a type under group 1001.
     */
    @Column(name = "f_type")
    private Integer type;

    @Column(name = "f_auth_type")
    private Integer authType;

    @Column(name = "f_preview_able")
    private Integer previewAble;

    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_is_del")
    private Integer isDel;

    @Column(name = "f_source")
    private Integer source;

    @Column(name = "f_visit_num")
    private Integer visitNum;

    @Column(name = "f_download_num")
    private Integer downloadNum;

    /**
     * Owner of the resource, and the publisher that usage applications for it are addressed to.
     */
    @Column(name = "f_userid")
    private Long userid;

    @Column(name = "f_is_secret")
    private Boolean isSecret;

    @Column(name = "f_create_time")
    private Date createTime;

    @Column(name = "f_update_time")
    private Date updateTime;

    @Column(name = "f_period_time")
    private Date periodTime;

    /**
     * The user type converts the JTS geometry to and from the column. Both ignore annotations keep
     * the geometry out of Jackson and fastjson output, so replies never carry raw geometry.
     */
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.GeometryType")
    @JsonIgnore
    @JSONField(serialize = false)
    @Column(name = "f_geom")
    private Geometry geom;

    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.GeometryType")
    @JsonIgnore
    @JSONField(serialize = false)
    @Column(name = "f_sgeom")
    private Geometry sgeom;

    /**
     * Not a column: Hibernate neither reads nor writes it, so anything set here is lost when the
     * entity is reloaded.
     */
    @Transient
    private String wkt;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getInsCode() {
        return insCode;
    }

    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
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

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Boolean getIsSecret() {
        return isSecret;
    }

    public void setIsSecret(Boolean isSecret) {
        this.isSecret = isSecret;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(Date periodTime) {
        this.periodTime = periodTime;
    }

    public Geometry getGeom() {
        return geom;
    }

    public void setGeom(Geometry geom) {
        this.geom = geom;
    }

    public Geometry getSgeom() {
        return sgeom;
    }

    public void setSgeom(Geometry sgeom) {
        this.sgeom = sgeom;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

}
