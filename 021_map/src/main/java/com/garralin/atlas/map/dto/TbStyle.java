/*
 * JPA entity mapping a row of tbmap_style that links a named style to a service id and records its
 * creation and update times. Hibernate generates the id as a UUID string when the entity is first
 * persisted, so new styles are saved with a null id.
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
 * A style of a map service.
 */
@Entity
@Table(name = "tbmap_style")
public class TbStyle {

    /**
     * The uuid2 strategy writes a 36-character hyphenated UUID text. If an id is set by hand
     * before save, Spring Data treats the entity as existing and merges it instead of inserting.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    /**
     * A plain id column, not a JPA relation, so no join or cascade happens.
     */
    @Column(name = "f_service_id")
    private String serviceId;

    /**
     * Not filled automatically; callers set both times.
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

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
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
