/*
 * Maps a department row to JPA. The parent link is stored as text, so matching it against a
 * numeric id needs a conversion; for example, id 12 matches pid "12". The roles list is transient
 * and is filled by code, not loaded by JPA. Identity is the id alone.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 部门表 tbsys_department: f_id is numeric, f_parentid holds the parent's id as text (-1 at the top).
 */
@Entity
@Table(name = "tbsys_department")
public class TbsysDepartment extends TbsysBase<TbsysDepartment> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from tbsys_department_f_id_seq, one value per insert because allocationSize is 1.
     */
    @Id
    @Column(name = "f_id")
    @SequenceGenerator(name = "departmentSequence", sequenceName = "tbsys_department_f_id_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "departmentSequence")
    private Integer id;
    /**
     * Text holding the parent's numeric id. Comparing it with getId() requires Integer.toString or
     * parsing, because an Integer never equals a String.
     */
    @Column(name = "f_parentid")
    private String pid;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_description")
    private String description;
    @Column(name = "f_register_time")
    private Timestamp registerTime;
    /**
     * A boxed Boolean, so null means not set. It is a stored column, not computed from existing
     * children, so code that adds or removes sub-departments must keep it in step.
     */
    @Column(name = "f_has_children")
    private Boolean hasChildren;
    /**
     * Not persisted: saving a department stores none of these roles, and a loaded department has
     * null here until code sets it.
     */
    @Transient
    private List<TbsysRoleBs> roles;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Timestamp getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Timestamp registerTime) {
        this.registerTime = registerTime;
    }

    public Boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public List<TbsysRoleBs> getRoles() {
        return roles;
    }

    public void setRoles(List<TbsysRoleBs> roles) {
        this.roles = roles;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id takes part, so two copies with different names or role lists are still
        // equal.
        return o instanceof TbsysDepartment && Objects.equals(id, ((TbsysDepartment) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, to match equals; the id must not change while the object sits in a
        // hash-based set.
        return Objects.hashCode(id);
    }
}
