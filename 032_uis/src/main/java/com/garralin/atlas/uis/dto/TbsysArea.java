/*
 * Maps an area row to JPA and also serves as the shape that region rows are read into, so one
 * class holds both kinds of area. It carries two stored parent links, pid as text and parentid as
 * an integer, plus a transient _parentId that JPA ignores.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 辖区表 tbsys_area: the areas defined inside UIS; the national division tree (type "0") is read
 * from tb_custom_region into objects of this class.
 */
@Entity
@Table(name = "tbsys_area")
public class TbsysArea extends TbsysBase<TbsysArea> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from tbsys_area_f_id_seq, one value per insert because allocationSize is 1.
     */
    @Id
    @Column(name = "f_id")
    @SequenceGenerator(name = "areaSequence", sequenceName = "tbsys_area_f_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "areaSequence")
    private Integer id;
    @Column(name = "f_code")
    private String code;
    @Column(name = "f_name")
    private String name;
    /**
     * Parent link stored as text in f_pid. It is separate from the integer parentid, and the two
     * are set independently.
     */
    @Column(name = "f_pid")
    private String pid;
    /**
     * JPA neither reads nor writes this field, so only code fills it and a reload loses it. The
     * accessors keep the leading underscore, so bean tools see the property as _parentId.
     */
    @Transient
    private String _parentId;
    @Column(name = "f_whole_name")
    private String wholeName;
    /**
     * Boxed Short, so an unknown level stays null.
     */
    @Column(name = "f_level")
    private Short level;
    /**
     * Held as text, so filters must compare it with string values such as "0", not with the number
     * 0.
     */
    @Column(name = "f_type")
    private String type;
    @Column(name = "f_center")
    private String center;
    /**
     * Integer parent link in column f_parentid. The text pid is not derived from it.
     */
    @Column(name = "f_parentid")
    private Integer parentid;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public String getWholeName() {
        return wholeName;
    }

    public void setWholeName(String wholeName) {
        this.wholeName = wholeName;
    }

    public Short getLevel() {
        return level;
    }

    public void setLevel(Short level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }
}
