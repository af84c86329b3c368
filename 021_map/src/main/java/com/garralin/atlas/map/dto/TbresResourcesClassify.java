/*
 * Maps a row of tbres_resources_classify, one resource type inside a group, with the definitions
 * of the metadata fields its resources must carry. The id is generated on insert. The group code
 * and the type code together place the type in the classification tree.
 */
package com.garralin.atlas.map.dto;

import org.hibernate.annotations.GenericGenerator;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A resource type with the metadata fields its resources carry.
 */
@Entity
@Table(name = "tbres_resources_classify")
public class TbresResourcesClassify {

    /**
     * Hibernate fills this with a generated UUID string when a new row is persisted without an id.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    /**
     * Group code the type belongs to, such as 1001 or 1002. Saving a type with another parentType
     * moves it into that group and gives it a new type code.
     */
    @Column(name = "f_parent_type")
    private Integer parentType;

    /**
     * Code derived from the group: under parentType 1001 it falls between 1001000 and 1002000, and
     * after a move to 1002 it falls between 1002000 and 1003000.
     */
    @Column(name = "f_type")
    private Integer type;

    /**
     * Field definitions (name, alias, type, size, notNull, enums) that can be saved as a JSON
     * array or loaded from an XML metas document; both forms read back the same way.
     */
    @Column(name = "f_meta_data")
    private String metaData;

    @Column(name = "f_description")
    private String description;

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

    public Integer getParentType() {
        return parentType;
    }

    public void setParentType(Integer parentType) {
        this.parentType = parentType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

}
