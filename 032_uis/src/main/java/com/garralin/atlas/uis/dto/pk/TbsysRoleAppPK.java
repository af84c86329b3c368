/*
 * Composite key joining an application id and a role id, mapped to f_appid and f_roleid and
 * embedded in the owning entity's id. Two keys are equal only when both ids match. hashCode is
 * computed from the same pair, so equal keys always hash alike.
 */
package com.garralin.atlas.uis.dto.pk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 角色应用关系表复合主键
 */
@Embeddable
public class TbsysRoleAppPK implements Serializable {

    private static final long serialVersionUID = 1L;

    public TbsysRoleAppPK(){

    }

    public TbsysRoleAppPK(Integer fAppid, Integer fRoleid){
        this.fAppid = fAppid;
        this.fRoleid = fRoleid;
    }

    /**
     * 应用程序id
     */
    @Column(name = "f_appid")
    private Integer fAppid;

    /**
     * 角色id
     */
    @Column(name = "f_roleid")
    private Integer fRoleid;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TbsysRoleAppPK pk = (TbsysRoleAppPK) o;
        return Objects.equals(fAppid, pk.fAppid) &&
                Objects.equals(fRoleid, pk.fRoleid);
    }

    /**
     * The setters can change the ids after a key has been hashed. A key changed while it sits in a
     * HashSet or HashMap stays filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fAppid, fRoleid);
    }

    public Integer getfAppid() {
        return fAppid;
    }

    public void setfAppid(Integer fAppid) {
        this.fAppid = fAppid;
    }

    public Integer getfRoleid() {
        return fRoleid;
    }

    public void setfRoleid(Integer fRoleid) {
        this.fRoleid = fRoleid;
    }
}
