/*
 * JPA entity for the tbsys_department_role table, with each row keyed entirely by an embedded
 * TbsysDepartmentRolePK and no other columns.
 */
package com.garralin.atlas.uis.dto;

import com.garralin.atlas.uis.dto.pk.TbsysDepartmentRolePK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 机构角色关系表 tbsys_department_role
 *
 */
@Entity
@Table(name = "tbsys_department_role")
public class TbsysDepartmentRole implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbsysDepartmentRolePK pk;

    /**
     * JPA uses this no-argument constructor to instantiate loaded rows; the pk is then set through
     * the field.
     */
    public TbsysDepartmentRole() {

    }

    public TbsysDepartmentRole(TbsysDepartmentRolePK pk) {
        this.pk = pk;
    }

    public TbsysDepartmentRolePK getPk() {
        return pk;
    }

    public void setPk(TbsysDepartmentRolePK pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        return "TbsysDepartmentRole [pk=" + pk + "]";
    }
}
