/*
 * JPA entity for tbres_favorite that links a numeric user id to a string resource id, together
 * with a status and a creation time. Its key is a UUID string that Hibernate generates when the
 * row is persisted.
 */
package com.garralin.atlas.map.rescenter.custom.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A resource a user keeps as a favourite.
 */
@Entity
@Table(name = "tbres_favorite")
public class TbresFavorite {

    /**
     * With the uuid2 strategy, Hibernate assigns a UUID string to the id at persist time. The
     * caller should leave id unset on new objects.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_res_id")
    private String resId;

    /**
     * The user column here is f_userid, while TbresToken uses f_user_id for the same kind of
     * value.
     */
    @Column(name = "f_userid")
    private Long userid;

    /**
     * Boxed, so a row with no status loads as null instead of 0.
     */
    @Column(name = "f_status")
    private Integer status;

    /**
     * Nothing in the entity fills this in, so the caller must set it before saving.
     */
    @Column(name = "f_create_time")
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
