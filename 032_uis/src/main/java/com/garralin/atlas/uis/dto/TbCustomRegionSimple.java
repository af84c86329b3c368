/*
 * Serializable carrier for a region's id, code, name, parent code, whole name, level and center,
 * with plain accessors and no JPA mapping. Its property names match TbsysArea's id, code, name,
 * wholeName, level and center, so a copy by name and type from a TbsysArea fills those fields.
 * pcode has no TbsysArea property of the same name and stays null.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;

/**
 * A region of tb_custom_region as handed to other programs, without the tree and paging fields.
 */
public class TbCustomRegionSimple implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String code;
    private String name;
    /**
     * The parent region's code, held as text rather than as a numeric id.
     */
    private String pcode;
    private String wholeName;
    /**
     * Boxed Short, so a region without a level keeps null.
     */
    private Short level;
    private String center;

    public Integer getId() {
        return id;
    }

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

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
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

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }
}
