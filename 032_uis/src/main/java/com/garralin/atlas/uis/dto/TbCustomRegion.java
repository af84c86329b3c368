/*
 * JPA entity for the tb_custom_region table, with one row per user-defined region holding name,
 * code, level, pcode, whole name and center. Mapping sits on the getters, and the inherited id is
 * remapped to the gid column, which a database sequence fills on insert. equals and hashCode
 * compare all seven values including id, and toSimple copies them into a TbCustomRegionSimple.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 用户自定义区域表 TB_CUSTOM_REGION
 *
 */
@Entity
@Table(name = "tb_custom_region")
@AttributeOverrides(@AttributeOverride(name = "id", column = @Column(name = "gid")))
public class TbCustomRegion extends TbsysBase<TbCustomRegion> implements Serializable {

    private static final long serialVersionUID = 1L;

    // Boxed Integer, so a null id can be set and a fresh entity reads as null
    // until the sequence assigns one.
    private Integer id;
    // These fields are plain storage; because @Id is on a getter, JPA reads and writes the columns
    // through the property accessors.
    private String fName;
    private String fCode;
    private Short fLevel;
    private String fPcode;
    private String fWholeName;
    private String fCenter;

    // Both getId and setId override the base accessors and use this class's own id field, so they
    // never touch the inherited protected id. With allocationSize 1, each insert takes one fresh
    // value from tbime_custom_region_gid_seq.
    @Override
    @Id
    @Column(name = "gid")
    @SequenceGenerator(name = "sequence", sequenceName = "tbime_custom_region_gid_seq",
            allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence")
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    @Column(name = "f_name")
    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    @Basic
    @Column(name = "f_code")
    public String getfCode() {
        return fCode;
    }

    public void setfCode(String fCode) {
        this.fCode = fCode;
    }

    @Basic
    @Column(name = "f_level")
    public Short getfLevel() {
        return fLevel;
    }

    public void setfLevel(Short fLevel) {
        this.fLevel = fLevel;
    }

    @Basic
    @Column(name = "f_pcode")
    public String getfPcode() {
        return fPcode;
    }

    public void setfPcode(String fPcode) {
        this.fPcode = fPcode;
    }

    @Basic
    @Column(name = "f_whole_name")
    public String getfWholeName() {
        return fWholeName;
    }

    public void setfWholeName(String fWholeName) {
        this.fWholeName = fWholeName;
    }

    @Basic
    @Column(name = "f_center")
    public String getfCenter() {
        return fCenter;
    }

    public void setfCenter(String fCenter) {
        this.fCenter = fCenter;
    }

    // Compares every column, id included, so two unsaved instances with equal data are equal but
    // stop being equal once one receives a sequence id. Changing any field also changes hashCode,
    // so an instance must not be mutated while it sits in a hash set or serves as a map key.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TbCustomRegion tbsysArea = (TbCustomRegion) o;
        return Objects.equals(id, tbsysArea.id) &&
                Objects.equals(fName, tbsysArea.fName) &&
                Objects.equals(fCode, tbsysArea.fCode) &&
                Objects.equals(fLevel, tbsysArea.fLevel) &&
                Objects.equals(fPcode, tbsysArea.fPcode) &&
                Objects.equals(fWholeName, tbsysArea.fWholeName) &&
                Objects.equals(fCenter, tbsysArea.fCenter);
    }

    @Override
    public int hashCode() {

        return Objects.hash(id, fName, fCode, fLevel, fPcode, fWholeName, fCenter);
    }

    // Copies all seven values, moving each fX getter's value to the plain-named setter on
    // TbCustomRegionSimple.
    public TbCustomRegionSimple toSimple() {
        TbCustomRegionSimple simple = new TbCustomRegionSimple();
        simple.setCode(this.getfCode());
        simple.setName(this.getfName());
        simple.setPcode(this.getfPcode());
        simple.setWholeName(this.getfWholeName());
        simple.setLevel(this.getfLevel());
        simple.setId(this.getId());
        simple.setCenter(this.getfCenter());
        return simple;
    }
}
