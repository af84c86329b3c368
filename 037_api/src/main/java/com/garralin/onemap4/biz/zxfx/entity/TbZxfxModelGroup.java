/*
 * JPA entity for one row of tb_zxfx_model_group. Groups form a tree through pId: a null pId marks
 * a top group, and order ranks a group among the groups that share its pId, which is how
 * TbZxfxModelGroupService lists, places and moves them. children is never stored; that service
 * fills it recursively when it builds the tree.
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
 * A group of models, in a tree of groups (pId).
 */
@Entity
@Table(name = "tb_zxfx_model_group")
public class TbZxfxModelGroup implements SortableEntity<String> {

    @Id
    private String id;
    private String pId;
    private String name;
    @Column(name = "sort_order")
    private Integer order;
    private Date createTime;
    /**
     * Left null on a loaded row until TbZxfxModelGroupService.queryList sets it, and saving a
     * group does not write it.
     */
    @Transient
    private List<TbZxfxModelGroup> children;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public List<TbZxfxModelGroup> getChildren() {
        return children;
    }

    public void setChildren(List<TbZxfxModelGroup> children) {
        this.children = children;
    }
}
