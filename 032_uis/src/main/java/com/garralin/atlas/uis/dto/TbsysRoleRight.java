/*
 * JPA entity for the tbsys_role_right table, keyed by an embedded TbsysRoleRightPK. Unlike
 * TbsysDepartmentRole and TbsysRoleApp, it extends TbsysBase, so it also carries the transient
 * helper fields.
 */
package com.garralin.atlas.uis.dto;

import com.garralin.atlas.uis.dto.pk.TbsysRoleRightPK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色权限关联表 tbsys_role_right
 *
 */
@Entity
@Table(name = "tbsys_role_right")
public class TbsysRoleRight extends TbsysBase<TbsysRoleRight> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The composite pk is this entity's identity; the id inherited from TbsysBase stays transient
     * and separate from it.
     */
    @EmbeddedId
    private TbsysRoleRightPK pk;

    public TbsysRoleRight() {

    }

    public TbsysRoleRight(TbsysRoleRightPK pk) {
        this.pk = pk;
    }

    public TbsysRoleRightPK getPk() {
        return pk;
    }

    public void setPk(TbsysRoleRightPK pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        return "TbsysRoleRight [pk=" + pk + "]";
    }
}
