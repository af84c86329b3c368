/*
 * Maps one role row to JPA with its name, description, on/off state and creation time. The id
 * comes from its own sequence and, through equals and hashCode, is the role's whole identity, so a
 * set built from roles gathered from several sources keeps one of each.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 角色表 tbsys_role_bs; state 1 is in force, 0 is switched off.
 */
@Entity
@Table(name = "tbsys_role_bs")
public class TbsysRoleBs extends TbsysBase<TbsysRoleBs> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from tbsys_role_bs_f_roleid_seq, one value per insert because allocationSize is 1.
     */
    @Id
    @Column(name = "f_roleid")
    @SequenceGenerator(name = "roleSequence", sequenceName = "tbsys_role_bs_f_roleid_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "roleSequence")
    private Integer id;
    @Column(name = "f_rolename")
    private String rolename;
    @Column(name = "f_roledesc")
    private String roledesc;
    /**
     * A boxed Long, so it may be null, and unboxing a null state throws. Testing
     * Long.valueOf(1).equals(state) treats null as not in force.
     */
    @Column(name = "f_state")
    private Long state;
    /**
     * Nothing in this mapping fills the creation time automatically; the code that creates a role
     * must set it.
     */
    @Column(name = "f_creattime")
    private Timestamp creattime;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRoledesc() {
        return roledesc;
    }

    public void setRoledesc(String roledesc) {
        this.roledesc = roledesc;
    }

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public Timestamp getCreattime() {
        return creattime;
    }

    public void setCreattime(Timestamp creattime) {
        this.creattime = creattime;
    }

    // Equal by id, so a role reached through the user and a department counts once.
    @Override
    public boolean equals(Object o) {
        // Other fields do not take part, so two copies of a role with different names or states
        // are still equal.
        return o instanceof TbsysRoleBs && Objects.equals(id, ((TbsysRoleBs) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, to match equals; the id must not change while the role is in a
        // hash-based set.
        return Objects.hashCode(id);
    }
}
