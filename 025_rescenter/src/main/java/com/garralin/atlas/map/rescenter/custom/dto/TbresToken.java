/*
 * JPA entity for tbres_token. It holds one user's app key and secret key with a creation time, and
 * Hibernate generates its UUID key on persist. The entity stores both keys exactly as it receives
 * them and neither creates nor checks them.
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
 * An app key and secret key of a user.
 */
@Entity
@Table(name = "tbres_token")
public class TbresToken {

    /**
     * With the uuid2 strategy, Hibernate assigns a UUID string when a new token is persisted.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    /**
     * Mapped to f_user_id, while the favourite and usage-apply tables use f_userid.
     */
    @Column(name = "f_user_id")
    private Long userId;

    @Column(name = "f_app_key")
    private String appKey;

    /**
     * A plain string column. Any encoding or hashing has to happen before setSecretKey.
     */
    @Column(name = "f_secret_key")
    private String secretKey;

    /**
     * No automatic timestamp is declared, so the caller must set it.
     */
    @Column(name = "f_create_time")
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
