/*
 * JPA entity mapped to tb_scene for one scene of a theme. Scenes nest through parentId, and the
 * scene service assembles the tree into the transient children list. It implements SortableEntity
 * so the generic sortable service can order siblings by order.
 */
package com.garralin.onemap4.biz.theme.entity;

import com.garralin.onemap4.base.entity.SortableEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;

/**
 * A scene of a theme: a saved map state (content), in a tree of scenes (parentId) under the theme.
 */
@Entity
@Table(name = "tb_scene")
public class TbScene implements SortableEntity<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long themeId;
    /**
     * Null marks a top-level scene of its theme; otherwise this holds the id of the parent scene.
     */
    private Long parentId;
    @NotBlank
    private String name;
    private String content;
    /**
     * Mapped to sort_order because ORDER is a reserved SQL word.
     */
    @Column(name = "sort_order")
    private Integer order;
    /**
     * Set by the service only when a scene is first saved, so a copy gets its own time.
     */
    private Date createTime;
    /**
     * Not stored; it stays null until the service fills it while building a tree.
     */
    @Transient
    private List<TbScene> children;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<TbScene> getChildren() {
        return children;
    }

    public void setChildren(List<TbScene> children) {
        this.children = children;
    }
}
