/*
 * Maps one row of tb_onemap4_color_scheme, the parent of colour items. The items refer back to it
 * by schemeId alone, and no relation is mapped here.
 */
package com.garralin.onemap4.biz.config.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A colour scheme of onemap4: a named set of colour items.
 */
@Entity
@Table(name = "tb_onemap4_color_scheme")
public class ColorSchemeOnemap4 {

    /**
     * A plain String key with no generation strategy, so it must be set before saving.
     */
    @Id
    private String id;
    private String name;
    private String description;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
