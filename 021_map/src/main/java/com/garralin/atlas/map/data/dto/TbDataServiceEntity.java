/*
 * JPA entity mapping one row of tbmap_data_service, which describes a datastore table offered as a
 * service: its geometry column and type, SRID, status and field list. Most columns map directly.
 * The field list is an array in Java but is stored as a single comma-joined column through the
 * nested StringArrayConverter. No id generator is declared, so every row's id comes from the
 * caller, and the create and update times are not filled automatically.
 */
package com.garralin.atlas.map.data.dto;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A data service registered with the map engine: one table of a datastore.
 */
@Entity
@Table(name = "tbmap_data_service")
public class TbDataServiceEntity {

    /**
     * The caller assigns this before saving, since no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_table_name")
    private String tableName;

    @Column(name = "f_geometry_type")
    private String geometryType;

    @Column(name = "f_geometry_field")
    private String geometryField;

    @Column(name = "f_data_source_id")
    private String dataSourceId;

    @Column(name = "f_thumb")
    private String thumb;

    @Column(name = "f_info")
    private String info;

    @Column(name = "f_srid")
    private Integer srid;

    @Column(name = "f_status")
    private Integer status;

    /**
     * Field names must not contain commas, because the converter splits the stored text on commas
     * when reading it back. A name such as "a,b" would come back as two entries.
     */
    @Convert(converter = StringArrayConverter.class)
    @Column(name = "f_fields")
    private String[] fields;

    /**
     * Neither time is set automatically; callers set them before saving.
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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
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
     * Stores the field names as one comma-separated text.
     */
    @javax.persistence.Converter
    public static class StringArrayConverter implements javax.persistence.AttributeConverter<String[], String> {

        /**
         * Null stays null. {"a","b"} is stored as "a,b", and an empty array joins to zero-length
         * text, which the reverse method turns back into an empty array.
         */
        @Override
        public String convertToDatabaseColumn(String[] attribute) {
            return attribute == null ? null : String.join(",", attribute);
        }

        /**
         * Reverses the join. Null maps to null, and zero-length text maps to an empty array
         * because splitting it would give one empty element. "a,b" gives {"a","b"}. Trailing empty
         * entries are dropped by split, so "a," comes back as {"a"}.
         */
        @Override
        public String[] convertToEntityAttribute(String dbData) {
            return dbData == null ? null : dbData.isEmpty() ? new String[0] : dbData.split(",");
        }
    }
}
