/*
 * Composite key for the relation between a role and a resource right, built from a right id and a
 * role id that map to f_rightid and f_roleid. It is embedded in the owning entity's id. equals and
 * hashCode both depend on the pair.
 */
package com.garralin.atlas.uis.dto.pk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 角色资源权限关系表复合主键
 */
@Embeddable
public class TbsysRoleRightPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JPA needs this no-argument constructor to create the embeddable before it fills the fields.
     */
    public TbsysRoleRightPK(){

    }

    public TbsysRoleRightPK(Integer fRightid, Integer fRoleid){
        this.fRightid = fRightid;
        this.fRoleid = fRoleid;
    }

    /**
     * 资源权限主键id
     */
    @Column(name = "f_rightid")
    private Integer fRightid;

    /**
     * 角色id
     */
    @Column(name = "f_roleid")
    private Integer fRoleid;

    /**
     * Each id is compared with the same id of the other key: right id with right id and role id
     * with role id. So (1, 2) and (2, 1) are different keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TbsysRoleRightPK pk = (TbsysRoleRightPK) o;
        return Objects.equals(fRightid, pk.fRightid) &&
                Objects.equals(fRoleid, pk.fRoleid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fRightid, fRoleid);
    }

    public Integer getfRightid() {
        return fRightid;
    }

    public void setfRightid(Integer fRightid) {
        this.fRightid = fRightid;
    }

    public Integer getfRoleid() {
        return fRoleid;
    }

    public void setfRoleid(Integer fRoleid) {
        this.fRoleid = fRoleid;
    }
}
