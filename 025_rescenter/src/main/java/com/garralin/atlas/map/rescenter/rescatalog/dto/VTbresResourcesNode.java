/*
 * JPA entity over v_tbres_resources_node, keyed by vid, holding a resource's descriptive, access,
 * time, geometry and counter columns alongside a node id and a catalog id, which
 * VTbresResourcesNodeDao queries through Specifications. Hibernate fills the persisted fields,
 * while wkt and applyStatus are transient and set only by callers, never stored. Several columns
 * are marked non-updatable, so changes to them are written on insert but left out of updates. Both
 * geometries are hidden from Jackson output.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType;
import com.garralin.atlas.map.dto.TbresResources;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.locationtech.jts.geom.Geometry;

@Entity
@Table(name = "v_tbres_resources_node")
@TypeDef(
        name = "JsonDataUserType",
        typeClass = JsonDataUserType.class
)
public class VTbresResourcesNode {

    /**
     * Shared static values that are not final, so a reassignment anywhere changes them for all
     * readers.
     */
    public static Integer NEED_APPLY_TYPE = 2;
    public static Integer NEED_APPLY_STATUS = 999;
    /**
     * When id is null at persist, Hibernate's uuid strategy fills it with a 32-character
     * hexadecimal string.
     */
    @Id
    @Column(name = "VID")
    @GenericGenerator(name = "system-uuid",
            strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;

    /**
     * nodeId and catalogId carry the node and catalog keys of the row as plain strings, with no
     * JPA relationship mapping.
     */
    @Column(name = "F_NODE_ID")
    private String nodeId;

    /**
     * 目录ID
     */
    @Column(name = "F_CATALOG_ID")
    private String catalogId;

    /**
     * 资源名称
     */
    @Column(name = "F_NAME")
    protected String name;

    /**
     * 类型
     */
    @Column(name = "F_TYPE",updatable = false)
    protected Integer type;

    /**
     * 发布者用户ID
     */
    @Column(name = "F_USERID", updatable = false)
    protected Long userid;

    /**
     * 资源ID
     */
    @Column(name = "F_SOURCE_ID")
    protected String sourceId;

    /**
     * 缩略图
     */
    @Column(name = "F_THUMB")
    protected String thumb;

    /**
     * 访问关系
     */
    @Column(name = "F_ACCESS")
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType")
    protected String access;

    /**
     * 元数据
     */
    @Column(name = "F_META_DATA")
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;

    /**
     * 更新时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;

    /**
     * 创建时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME", updatable = false)
    protected Date createTime;

    /**
     * 有效期至
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_PERIOD_TIME")
    protected Date periodTime;

    /**
     * 机构code
     */
    @Column(name = "F_INS_CODE")
    protected String insCode;

    /**
     * 权限类型
     */
    @Column(name = "F_AUTH_TYPE")
    protected Integer authType;

    /**
     * 是否可预览
     */
    @Column(name = "F_PREVIEW_ABLE")
    protected Integer previewAble;

    /**
     * 发布状态，默认未发布
     */
    @Column(name = "F_STATUS")
    protected Integer status = TbresResources.UN_PUBLISHED;

    @Column(name = "F_IS_DEL")
    protected Integer isDel;

    @Column(name = "F_REGION_CODE")
    protected String regionCode;

    /**
     * Property regionName reads column f_whole_name, so a Specification on regionName filters that
     * column.
     */
    @Column(name = "f_whole_name")
    protected String regionName;

    /**
     * Written on insert only; updatable = false drops it from UPDATE statements, as with type,
     * userid, createTime, geom, sgeom and applyCount.
     */
    @Column(name = "F_SOURCE",updatable = false)
    protected Integer source;

    /**
     * Hidden from Jackson output and, like sgeom, mapped through the GeometryType user type;
     * columnDefinition matters only when Hibernate generates the schema.
     */
    @JsonIgnore
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.GeometryType")
    @Column(name = "F_GEOM",   columnDefinition = "Geometry",updatable = false)
    protected Geometry geom;

    /**
     * Second geometry with the same mapping and exclusions as geom.
     */
    @JsonIgnore
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.GeometryType")
    @Column(name = "F_SGEOM",   columnDefinition = "Geometry", updatable = false)
    protected Geometry sgeom;

    /**
     * Counter written on insert only, so updates through this entity leave the stored count as it
     * is.
     */
    @Column(name="f_apply_count",updatable = false)
    protected Long applyCount;

    @Column(name="f_mapnum_index")
    protected String mapnumIndex;

    /**
     * 是否有存在脱密数据
     */
    @Column(name="f_is_secret")
    protected Boolean isSecret;

    /**
     * visitNum and downloadNum are Integer counters that, unlike applyCount, are included in
     * updates.
     */
    @Column(name="f_visit_num")
    protected Integer visitNum;

    @Column(name="f_download_num")
    protected Integer downloadNum;

    /**
     * The length of 50 is used only when Hibernate generates the column; it does not check values
     * before writing.
     */
    @Column(name = "f_geometry_type", length = 50)
    private String geometryType;

    /**
     * 矢量文件的属性字段
     */
    @Column(name = "f_fields")
    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.JsonDataUserType")
    private String fields;

    /**
     * Not persisted; Hibernate neither reads nor writes it, so it stays null on loaded rows until
     * a caller sets it.
     */
    @Transient
    protected String wkt;

    /**
     * Same transient handling as wkt.
     */
    @Transient
    protected Integer applyStatus;

    /**
     * Returns null on a new instance until persist assigns the uuid.
     */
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

    /**
     * Changing it on a loaded entity does not change the stored value, since the column is
     * non-updatable.
     */
    public void setUserid(Long userid) {
        this.userid = userid;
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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Takes effect only on insert, as F_CREATE_TIME is non-updatable.
     */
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

    /**
     * A new instance returns TbresResources.UN_PUBLISHED until set; a loaded one returns the
     * stored column, which may be null.
     */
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

    /**
     * Still reachable in Java although Jackson skips it.
     */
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

    public Long getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(Long applyCount) {
        this.applyCount = applyCount;
    }

    public String getMapnumIndex() {
        return mapnumIndex;
    }

    public void setMapnumIndex(String mapnumIndex) {
        this.mapnumIndex = mapnumIndex;
    }

    /**
     * Jackson derives the property name secret from this getter and setSecret, not isSecret, and
     * the Boolean may be null.
     */
    public Boolean getSecret() {
        return isSecret;
    }

    public void setSecret(Boolean secret) {
        isSecret = secret;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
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

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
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

    /**
     * Returns only what a caller stored, never a database value.
     */
    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * Returns the JSON text read through JsonDataUserType as a String.
     */
    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
