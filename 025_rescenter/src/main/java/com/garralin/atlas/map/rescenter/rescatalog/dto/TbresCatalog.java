/*
 * Maps one row of tbres_catalog through JPA, binding each field to the f_-prefixed column named in
 * its @Column annotation.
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
 * A catalogue of the resource centre (the root of a node tree).
 */
@Entity
@Table(name = "tbres_catalog")
public class TbresCatalog {

    /**
     * The string key comes from Hibernate's uuid2 generator when the entity is first persisted, so
     * a new instance has a null id until it is saved.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    /**
     * status and sort are Integer wrappers, so a column without a value reads as null rather than
     * 0.
     */
    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_sort")
    private Integer sort;

    /**
     * Nothing here fills the two timestamps automatically; they hold whatever the caller sets
     * before saving.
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
