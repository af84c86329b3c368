/*
 * Maps one application row to JPA. The id comes from a database sequence, and the parent link is a
 * plain integer rather than a mapped association, so the tree is walked by querying on that value.
 * Identity rests on id alone, so sets and distinct lists merge copies of the same application.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 应用程序表 tbsys_application; applications form a tree through parentid (-1 is the root).
 */
@Entity
@Table(name = "tbsys_application")
public class TbsysApplication extends TbsysBase<TbsysApplication> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * allocationSize 1 makes each insert fetch the next value from tbsys_application_id_seq
     * instead of reserving a block.
     */
    @Id
    @Column(name = "id")
    @SequenceGenerator(name = "appSequence", sequenceName = "tbsys_application_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "appSequence")
    private Integer id;
    /**
     * Integer link to another application's id. No JPA relation is mapped, so children are found
     * by querying on this value.
     */
    @Column(name = "f_parentid")
    private Integer parentid;
    @Column(name = "f_order")
    private Integer order;
    /**
     * A primitive int, so a new object starts at 0 rather than null.
     */
    @Column(name = "status")
    private int status;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_type")
    private String type;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_identification")
    private String identification;
    @Column(name = "f_registertime")
    private Date registertime;
    @Column(name = "f_updatetime")
    private Date updatetime;

    /**
     * Overrides the base class's id accessor, so code written against TbsysBase reads this
     * entity's sequence id.
     */
    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public Date getRegistertime() {
        return registertime;
    }

    public void setRegistertime(Date registertime) {
        this.registertime = registertime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    // Equal by id, so applications granted through several roles are listed once.
    @Override
    public boolean equals(Object o) {
        // Two unsaved applications both have a null id and so compare equal. instanceof also lets
        // subclasses match.
        return o instanceof TbsysApplication && Objects.equals(id, ((TbsysApplication) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, so the id must not change while the object is
        // held in a hash-based set.
        return Objects.hashCode(id);
    }
}
