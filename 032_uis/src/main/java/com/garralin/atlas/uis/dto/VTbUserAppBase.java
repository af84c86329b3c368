/*
 * Maps the eight columns that the two application views share and exposes them through getters
 * only. The mapping annotations sit on the fields, so the persistence provider fills the fields
 * directly and the class needs no setters. Callers can only read rows, and each subclass picks its
 * view through its own table mapping.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Columns shared by the two user-application views: one row per user and application; id is the
 * application's id.
 */
@MappedSuperclass
public abstract class VTbUserAppBase implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "id")
    private Integer id;
    @Column(name = "f_userid")
    private Integer userid;
    @Column(name = "f_parentid")
    private Integer parentid;
    /**
     * The Java field order maps to column f_order, so JPQL queries use the field name order.
     */
    @Column(name = "f_order")
    private Integer order;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_type")
    private String type;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_identification")
    private String identification;

    public Integer getId() {
        return id;
    }

    public Integer getUserid() {
        return userid;
    }

    public Integer getParentid() {
        return parentid;
    }

    public Integer getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getIdentification() {
        return identification;
    }
}
