/*
 * Composite key for the department-role relation, built from a department id and a role id that
 * map to f_departmentid and f_roleid. As an @Embeddable, it is stored inside the owning entity's
 * id. Equality and hashing both use the two ids together.
 */
package com.garralin.atlas.uis.dto.pk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 角色部门关系表复合主键
 */
@Embeddable
public class TbsysDepartmentRolePK implements Serializable {

    private static final long serialVersionUID = 1L;

    public TbsysDepartmentRolePK(){

    }

    public TbsysDepartmentRolePK(Integer fDepartmentid, Integer fRoleid){
        this.fDepartmentid = fDepartmentid;
        this.fRoleid = fRoleid;
    }

    /**
     * 部门id
     */
    @Column(name = "f_departmentid")
    private Integer fDepartmentid;

    /**
     * 角色id
     */
    @Column(name = "f_roleid")
    private Integer fRoleid;

    /**
     * This uses getClass rather than instanceof, so an instance of a subclass never equals this
     * class. Objects.equals lets null ids match, so a key of (null, 5) equals another key of
     * (null, 5).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TbsysDepartmentRolePK pk = (TbsysDepartmentRolePK) o;
        return Objects.equals(fDepartmentid, pk.fDepartmentid) &&
                Objects.equals(fRoleid, pk.fRoleid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fDepartmentid, fRoleid);
    }

    public Integer getfDepartmentid() {
        return fDepartmentid;
    }

    public void setfDepartmentid(Integer fDepartmentid) {
        this.fDepartmentid = fDepartmentid;
    }

    public Integer getfRoleid() {
        return fRoleid;
    }

    public void setfRoleid(Integer fRoleid) {
        this.fRoleid = fRoleid;
    }
}
