/*
 * Maps one right row to JPA with its id, a second read-only mapping of the same column and its
 * name. Because the second mapping is neither insertable nor updatable, only id writes f_rightid;
 * the extra field is filled when a row is loaded. Equality and hashing rest on id.
 */
package com.garralin.atlas.uis.dto;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 权限表 tbsys_right.
 */
@Entity
@Table(name = "tbsys_right")
public class TbsysRight extends TbsysBase<TbsysRight> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from tbsys_right_f_rightid_seq, one value per insert because allocationSize is 1.
     */
    @Id
    @Column(name = "f_rightid")
    @SequenceGenerator(name = "rightSequence", sequenceName = "tbsys_right_f_rightid_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "rightSequence")
    private Integer id;
    // The id column once more, under the name the role-right lookup queries it by; read only.
    @Column(name = "f_rightid", insertable = false, updatable = false)
    private Integer f_rightid;
    /**
     * The right's display name, in column f_rightname.
     */
    @Column(name = "f_rightname")
    private String rightname;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getRightname() {
        return rightname;
    }

    public void setRightname(String rightname) {
        this.rightname = rightname;
    }

    @Override
    public boolean equals(Object o) {
        // Compares id, not the read-only copy, so an object whose id was set in code still matches
        // a loaded copy of the same row.
        return o instanceof TbsysRight && Objects.equals(id, ((TbsysRight) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, to match equals.
        return Objects.hashCode(id);
    }
}
