/*
 * Holds the columns of named rows that users reorder, for each concrete entity subclass to map
 * into its own table. AnalysisSchemeService sets createTime on first save and searches these rows
 * by name. Through SortableService it assigns and rewrites order, and it lists rows by order, then
 * id.
 */
package com.garralin.onemap4.base.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A named row shown in a user-defined order: an analysis scheme (association analysis, history back-tracking), a
 * theme group or a theme.
 */
@MappedSuperclass
public abstract class NamedSortableEntity implements SortableEntity<Long> {

    /**
     * Generated by the database, so a null id marks an unsaved row; AnalysisSchemeService uses
     * that to set createTime once.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String description;
    /**
     * Null until placeLast gives it the siblings' maximum plus one, for example 4 after orders 1,
     * 2 and 3.
     */
    @Column(name = "sort_order")
    private Integer order;
    private Date createTime;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
