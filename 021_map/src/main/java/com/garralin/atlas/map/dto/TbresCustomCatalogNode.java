/*
 * JPA entity for one node of a per-user catalogue tree. The tree is stored as flat rows, each
 * pointing to its parent through pid. The transient children list can hold the tree shape in
 * memory, and nameNum is a transient value; neither is written to the table. Hibernate generates
 * the id as a UUID on first persist, and the owner is kept in userid, which the node repository
 * uses to filter lookups.
 */
package com.garralin.atlas.map.dto;

import org.hibernate.annotations.GenericGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A node of a user's own catalogue ("my services").
 */
@Entity
@Table(name = "tbres_custom_catalog_node")
public class TbresCustomCatalogNode {

    /**
     * uuid2 generates the id on persist. Leaving it null lets Spring Data's save treat the node as
     * new and insert it.
     */
    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    /**
     * The parent node's id; the repository's queryByPid lists children by this value together with
     * the owner.
     */
    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_catalog_id")
    private String catalogId;

    /**
     * The owner's id; the repository's child lookup matches on it, so a node saved with the wrong
     * owner is hidden from its real owner's listings.
     */
    @Column(name = "f_userid")
    private Long userid;

    @Column(name = "f_res_num")
    private Integer resNum;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_create_time")
    private Date createTime;

    @Column(name = "f_update_time")
    private Date updateTime;

    /**
     * Transient, so it is never read from or written to the table and stays null unless code sets
     * it.
     */
    @Transient
    private String nameNum;

    /**
     * Starts as an empty list, so children can be added without a null check. Nodes loaded from
     * the database also start empty, because Hibernate runs the field initializer and the field is
     * not mapped.
     */
    @Transient
    private List<TbresCustomCatalogNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getResNum() {
        return resNum;
    }

    public void setResNum(Integer resNum) {
        this.resNum = resNum;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getNameNum() {
        return nameNum;
    }

    public void setNameNum(String nameNum) {
        this.nameNum = nameNum;
    }

    public List<TbresCustomCatalogNode> getChildren() {
        return children;
    }

    /**
     * Replaces the list reference outright; passing null removes the empty-list default, so later
     * reads must handle null.
     */
    public void setChildren(List<TbresCustomCatalogNode> children) {
        this.children = children;
    }

}
