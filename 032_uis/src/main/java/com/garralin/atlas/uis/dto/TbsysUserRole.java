/*
 * Maps a row of tbsys_user_role whose only mapped state is the embedded TbsysUserRolePK, so the
 * key alone identifies and makes up each row; with @EmbeddedId on the field, field access applies.
 */
package com.garralin.atlas.uis.dto;

import com.garralin.atlas.uis.dto.pk.TbsysUserRolePK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tbsys_user_role")
public class TbsysUserRole extends TbsysBase<TbsysUserRole> implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbsysUserRolePK pk;

    public TbsysUserRole() {
    }

    public TbsysUserRole(TbsysUserRolePK pk) {
        this.pk = pk;
    }

    public TbsysUserRolePK getPk() {
        return pk;
    }

    public void setPk(TbsysUserRolePK pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        return "TbsysUserRole [pk=" + pk + "]";
    }
}
