/*
 * Composite key for the user-role relation, built from a user id and a role id that map to
 * f_userid and f_roleid. It is embedded in the owning entity's id. Equality and hashing both use
 * the pair of ids together.
 */
package com.garralin.atlas.uis.dto.pk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 用户角色关系表复合主键
 */
@Embeddable
public class TbsysUserRolePK implements Serializable {

    private static final long serialVersionUID = 1L;

    public TbsysUserRolePK(){

    }

    /**
     * Either id may be null. equals and hashCode both go through Objects, so a null id neither
     * throws nor matches a non-null one.
     */
    public TbsysUserRolePK(Integer fUserid, Integer fRoleid){
        this.fUserid = fUserid;
        this.fRoleid = fRoleid;
    }

    /**
     * 用户id
     */
    @Column(name = "f_userid")
    private Integer fUserid;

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
        TbsysUserRolePK pk = (TbsysUserRolePK) o;
        return Objects.equals(fUserid, pk.fUserid) &&
                Objects.equals(fRoleid, pk.fRoleid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fUserid, fRoleid);
    }

    public Integer getfUserid() {
        return fUserid;
    }

    public void setfUserid(Integer fUserid) {
        this.fUserid = fUserid;
    }

    public Integer getfRoleid() {
        return fRoleid;
    }

    public void setfRoleid(Integer fRoleid) {
        this.fRoleid = fRoleid;
    }
}
