/*
 * Maps one row of tbres_tags through JPA: a tag name attached to a resource id, with a
 * uuid2-generated string key and a creation time.
 */
package com.garralin.atlas.map.rescenter.resmain.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A tag of a resource.
 */
@Entity
@Table(name = "tbres_tags")
public class TbresTags {

    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    /**
     * A plain string column with no relation mapping, so one resource may have many tag rows and
     * nothing here prevents duplicate names.
     */
    @Column(name = "f_resid")
    private String resid;

    @Column(name = "f_create_time")
    private Date createTime;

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

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
