/*
 * Maps one row of tbres_catalog_node through JPA, binding each field to an f_-prefixed column.
 * catalogId ties the row to a catalogue, while pid, level, the deletion flag and the resource
 * count are stored as plain columns. The entity never checks any of them against one another, so
 * code that changes one of them has to keep the others consistent itself.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A node of a catalogue tree; metaData holds the node metadata as a JSON array.
 */
@Entity
@Table(name = "tbres_catalog_node")
public class TbresCatalogNode {

    /**
     * String key generated by Hibernate's uuid2 strategy on first persist; it is null on a node
     * that has not been saved yet.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    /**
     * pid is a bare string with no JPA relation, so nothing here enforces that it names an
     * existing row.
     */
    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_keyword")
    private String keyword;

    /**
     * level is stored, not derived from pid, so nothing in the entity keeps the two in step when
     * one of them changes.
     */
    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_sort")
    private Integer sort;

    /**
     * One text column holding the whole metadata array as a string; the entity stores it unparsed
     * and unchecked, so readers must parse it and handle a null or malformed value.
     */
    @Column(name = "f_meta_data")
    private String metaData;

    /**
     * An Integer flag rather than a boolean, so it can also be null; the entity gives its values
     * no meaning of its own.
     */
    @Column(name = "f_is_del")
    private Integer isDel;

    @Column(name = "f_catalog_id")
    private String catalogId;

    /**
     * A stored count with no link here to tbres_catalog_resources_rel rows, so it only matches the
     * linked resources if writers update both together.
     */
    @Column(name = "f_res_num")
    private Integer resNum;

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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Integer getResNum() {
        return resNum;
    }

    public void setResNum(Integer resNum) {
        this.resNum = resNum;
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
