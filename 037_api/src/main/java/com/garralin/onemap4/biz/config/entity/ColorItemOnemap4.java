/*
 * Maps one row of tb_onemap4_color_item. Implementing SortableEntity lets ColorItemOnemap4Service
 * reuse the generic reordering, with all items of one scheme as the siblings being renumbered.
 */
package com.garralin.onemap4.biz.config.entity;

import com.garralin.onemap4.base.entity.SortableEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One colour of a colour scheme: its label, colour value and place in the scheme.
 */
@Entity
@Table(name = "tb_onemap4_color_item")
public class ColorItemOnemap4 implements SortableEntity<String> {

    /**
     * Set by the service to a dash-free random UUID when missing, not generated by JPA.
     */
    @Id
    private String id;
    /**
     * A plain string link to the owning colour scheme rather than a JPA relation; it decides which
     * items count as siblings.
     */
    private String schemeId;
    private String label;
    private String color;
    /**
     * Kept at 1..n within a scheme after any move, because SortableService renumbers all siblings.
     */
    @Column(name = "sort_order")
    private Integer order;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }
}
