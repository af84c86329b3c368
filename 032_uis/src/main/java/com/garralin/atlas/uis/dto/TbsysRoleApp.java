/*
 * JPA entity for the tbsys_role_app table, with each row identified only by its embedded
 * TbsysRoleAppPK.
 */
package com.garralin.atlas.uis.dto;

import com.garralin.atlas.uis.dto.pk.TbsysRoleAppPK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tbsys_role_app")
public class TbsysRoleApp implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbsysRoleAppPK pk;

    public TbsysRoleApp() {

    }

    public TbsysRoleApp(TbsysRoleAppPK pk) {
        this.pk = pk;
    }

    public TbsysRoleAppPK getPk() {
        return pk;
    }

    public void setPk(TbsysRoleAppPK pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        // The output depends on how TbsysRoleAppPK renders itself, because pk is concatenated
        // directly.
        return "TbsysRoleApp [pk=" + pk + "]";
    }

}
