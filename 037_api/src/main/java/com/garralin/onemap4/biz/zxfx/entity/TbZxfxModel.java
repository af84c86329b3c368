/*
 * JPA entity for an online-analysis model. It implements SortableEntity, so sortable services can
 * order it by its order value, stored in column sort_order. Its parameters live in their own
 * table. The params field is transient, so JPA neither saves nor loads it, and it holds only what
 * a caller sets.
 */
package com.garralin.onemap4.biz.zxfx.entity;

import com.garralin.onemap4.base.entity.SortableEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A model of online analysis, registered from a model source (type 1 atlas, 2 the analysis engine) where it is
 * known as serviceId; its parameters come with its detail.
 */
@Entity
@Table(name = "tb_zxfx_model")
public class TbZxfxModel implements SortableEntity<String> {

    @Id
    private String id;
    /**
     * The id of the model's group; TbZxfxModelDao.findByGroupId queries this property.
     */
    private String groupId;
    private String name;
    private Integer type;
    private String serviceId;
    private String description;
    /**
     * Mapped to sort_order, since a column named order would clash with the SQL keyword ORDER.
     */
    @Column(name = "sort_order")
    private Integer order;
    private Date createTime;
    /**
     * Not persisted: changes made here never reach the parameter table through a save of the
     * model.
     */
    @Transient
    private List<TbZxfxModelParam> params;

    /**
     * This id is the one the sortable base uses to find the entity.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This is the position the sortable base reads. It is null until one is assigned.
     */
    @Override
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<TbZxfxModelParam> getParams() {
        return params;
    }

    public void setParams(List<TbZxfxModelParam> params) {
        this.params = params;
    }
}
