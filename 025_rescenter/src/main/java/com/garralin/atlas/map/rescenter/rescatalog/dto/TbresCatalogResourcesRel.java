/*
 * Maps one row of tbres_catalog_resources_rel, a link row that pairs a resource id with a node id
 * and also records the catalogue id. Rows of one catalogue can therefore be selected by catalogId
 * alone, without going through the node table.
 */
package com.garralin.atlas.map.rescenter.rescatalog.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Links a resource to a catalogue node.
 */
@Entity
@Table(name = "tbres_catalog_resources_rel")
public class TbresCatalogResourcesRel {

    @Id
    @GenericGenerator(name = "idGenerator", strategy = "uuid2")
    @GeneratedValue(generator = "idGenerator")
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_node_id")
    private String nodeId;

    @Column(name = "f_res_id")
    private String resId;

    @Column(name = "f_create_time")
    private Date createTime;

    @Column(name = "f_catalog_id")
    private String catalogId;

    /**
     * JPA needs a no-argument constructor to build instances when it loads rows.
     */
    public TbresCatalogResourcesRel() {
    }

    /**
     * Fills every field in one call, with the arguments in declaration order; nodeId, resId and
     * catalogId are plain strings, so nothing checks that they name existing rows.
     */
    public TbresCatalogResourcesRel(String id, String nodeId, String resId, Date createTime, String catalogId) {
        this.id = id;
        this.nodeId = nodeId;
        this.resId = resId;
        this.createTime = createTime;
        this.catalogId = catalogId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

}
