/*
 * Holds the columns common to schemes that own a catalogue. DefaultableSchemeService lists these
 * schemes by createTime and fills id and createTime on first save. Its setDefault rewrites
 * isDefault on every row, so exactly the chosen one is true.
 */
package com.garralin.onemap4.base.entity;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A scheme holding a catalogue (thematic analysis, online analysis); one scheme of a kind is the default.
 */
@MappedSuperclass
public abstract class DefaultableScheme {

    /**
     * A String key set by DefaultableSchemeService as a dash-free UUID, not by the database.
     */
    @Id
    private String id;
    private String name;
    private String description;
    /**
     * Boxed, so null counts as not default; queryDefault falls back to the earliest scheme when no
     * row holds TRUE.
     */
    private Boolean isDefault;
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

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
