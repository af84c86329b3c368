/*
 * Maps a row of tbres_custom_service_rel, which ties a service to one node and one catalogue of a
 * user's own catalogue and records when the link was made.
 */
package com.garralin.atlas.map.dto;

import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Which node of a user's catalogue holds a service.
 */
@Entity
@Table(name = "tbres_custom_service_rel")
public class TbresCustomServiceRel {

    /**
     * The service id alone is the primary key, so a service has at most one row here and therefore
     * sits in one node at a time.
     */
    @Id
    @Column(name = "f_service_id")
    private String serviceId;

    @Column(name = "f_node_id")
    private String nodeId;

    @Column(name = "f_catalog_id")
    private String catalogId;

    @Column(name = "f_create_time")
    private Date createTime;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
