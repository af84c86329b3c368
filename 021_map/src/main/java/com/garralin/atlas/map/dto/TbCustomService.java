/*
 * JPA entity mapping one row of tbmap_custom_service, a user-owned service entry with naming,
 * table and geometry details, an extent, counters, flags and several free-text columns. Connection
 * details are kept in the access column as JSON text; getAddress, getUser and getPassword parse
 * that text on every call and return a single value each. The public constants name integer and
 * text codes, and several groups reuse the same numbers, so a raw code only means something
 * together with its column.
 */
package com.garralin.atlas.map.dto;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import com.alibaba.fastjson.JSON;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A service or data service of a user ("my services"): the engine data service of a table, or a published map.
 */
@Entity
@Table(name = "tbmap_custom_service")
public class TbCustomService {

    /**
     * Boxed Integer constants, so compare them with equals; == compares references and works only
     * by chance through Integer caching. Values repeat across groups: APPLY, DIFFERENT_SOURCE,
     * LOCAL, NOT_DEFAULT and PRIVATE are all 0, and AVAILABLE, SAME_SOURCE, LABEL_MAP and OUTSIDE
     * are all 1.
     */
    public static final Integer APPLY = 0;
    public static final Integer AVAILABLE = 1;
    public static final Integer COMPLETED = 2;
    public static final Integer FAILED = 3;
    public static final Integer VECTOR_TILE_TYPE = 4;

    /**
     * Cut-status codes start at 1; no constant names a cut status of 0.
     */
    public static final Integer CUT_STATUS_UNDERWAY = 1;
    public static final Integer CUT_STATUS_PAUSE = 2;
    public static final Integer CUT_STATUS_STOP = 3;

    public static final Integer DIFFERENT_SOURCE = 0;
    public static final Integer SAME_SOURCE = 1;

    public static final Integer LABEL_MAP = 1;

    public static final Integer LOCAL = 0;
    public static final Integer OUTSIDE = 1;

    public static final Integer NOT_DEFAULT = 0;

    public static final Integer PRIVATE = 0;

    /**
     * A String marker, not a number; compare it with equals, not ==.
     */
    public static final String DEFAULT_STYLEID = "_default__";

    /**
     * The caller assigns this, since no generator is declared. The mapping annotations sit on
     * fields, so JPA uses field access, and the derived getters getAddress, getUser and
     * getPassword are not mapped as columns.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_service_name")
    private String serviceName;

    @Column(name = "f_table_name")
    private String tableName;

    @Column(name = "f_geometry_field")
    private String geometryField;

    @Column(name = "f_geometry_type")
    private String geometryType;

    @Column(name = "f_source_id")
    private String sourceId;

    @Column(name = "f_url")
    private String url;

    /**
     * JSON object text whose address, user and password keys feed the derived getters. The entity
     * keeps it raw and never checks it, so a malformed value only fails when one of those getters
     * parses it.
     */
    @Column(name = "f_access")
    private String access;

    @Column(name = "f_meta_data")
    private String metaData;

    /**
     * A plain text column, unlike TbDataServiceEntity, whose field list goes through an array
     * converter; any splitting here is up to the caller.
     */
    @Column(name = "f_fields")
    private String fields;

    @Column(name = "f_center")
    private String center;

    @Column(name = "f_description")
    private String description;

    @Column(name = "f_thumb")
    private String thumb;

    /**
     * A plain id column, not a JPA relation to TbStyle, so loading this entity never loads a
     * style.
     */
    @Column(name = "f_style_id")
    private String styleId;

    /**
     * TbCustomServiceDao.findByTaskId reads this as a single result, so more than one row with the
     * same task id makes that lookup throw.
     */
    @Column(name = "f_task_id")
    private String taskId;

    @Column(name = "f_render_info")
    private String renderInfo;

    @Column(name = "f_res_id")
    private String resId;

    @Column(name = "f_srid")
    private Integer srid;

    @Column(name = "f_type")
    private Integer type;

    /**
     * TbCustomServiceDao.setStatus and updateStatusByTaskId write this directly, bypassing any
     * copy of the entity already loaded in the session.
     */
    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_zoom")
    private Integer zoom;

    @Column(name = "f_labelmap")
    private Integer labelmap;

    @Column(name = "f_is_public")
    private Integer isPublic;

    @Column(name = "f_shared_scope")
    private Integer sharedScope;

    /**
     * The counters are boxed and stay null unless set, so incrementing an unset count throws a
     * NullPointerException on unboxing.
     */
    @Column(name = "f_visit_num")
    private Integer visitNum;

    @Column(name = "f_download_num")
    private Integer downloadNum;

    @Column(name = "f_cut_status")
    private Integer cutStatus;

    @Column(name = "f_source")
    private Integer source;

    @Column(name = "f_is_default")
    private Integer isDefault;

    @Column(name = "f_is_same_source")
    private Integer isSameSource;

    /**
     * The owner's id, a Long like the userid the catalogue node repository filters by.
     */
    @Column(name = "f_userid")
    private Long userid;

    /**
     * The extent bounds are boxed so that an unknown extent stays null instead of zero.
     */
    @Column(name = "f_xmin")
    private Double xmin;

    @Column(name = "f_xmax")
    private Double xmax;

    @Column(name = "f_ymin")
    private Double ymin;

    @Column(name = "f_ymax")
    private Double ymax;

    /**
     * Neither time is filled automatically; callers must set them.
     */
    @Column(name = "f_create_time")
    private Date createTime;

    @Column(name = "f_update_time")
    private Date updateTime;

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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(String renderInfo) {
        this.renderInfo = renderInfo;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public Integer getLabelmap() {
        return labelmap;
    }

    public void setLabelmap(Integer labelmap) {
        this.labelmap = labelmap;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public Integer getSharedScope() {
        return sharedScope;
    }

    public void setSharedScope(Integer sharedScope) {
        this.sharedScope = sharedScope;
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

    public Integer getCutStatus() {
        return cutStatus;
    }

    public void setCutStatus(Integer cutStatus) {
        this.cutStatus = cutStatus;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getIsSameSource() {
        return isSameSource;
    }

    public void setIsSameSource(Integer isSameSource) {
        this.isSameSource = isSameSource;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Double getXmin() {
        return xmin;
    }

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public Double getXmax() {
        return xmax;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public Double getYmin() {
        return ymin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public Double getYmax() {
        return ymax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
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


    /**
     * The JDBC address of the service's table, from its access JSON.
     */
    public String getAddress() {
        // Returns null when access is null or zero-length, or when the JSON has no address key.
        return accessValue("address");
    }

    /**
     * Each call parses access again, so reading address, user and password parses the same text
     * three times.
     */
    public String getUser() {
        return accessValue("user");
    }

    public String getPassword() {
        return accessValue("password");
    }

    /**
     * StringUtils.isEmpty treats null and zero-length text alike and returns null before any
     * parsing. Otherwise fastjson parses the whole object and getString reads one key: access
     * {"user":"u"} gives "u" for user and null for address. Malformed JSON makes the parse throw.
     */
    private String accessValue(String key) {
        return StringUtils.isEmpty(access) ? null : JSON.parseObject(access).getString(key);
    }
}
