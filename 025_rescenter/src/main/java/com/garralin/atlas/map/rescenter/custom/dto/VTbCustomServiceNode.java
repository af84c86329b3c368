/*
 * Read-side JPA entity over the view v_tbres_custom_service_node. Each row is one service or data
 * set of a user, together with the catalogue node it belongs to. The id comes from the view
 * because no generator is declared. Every field except tempThumb maps a view column.
 */
package com.garralin.atlas.map.rescenter.custom.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A service or data set of a user with the node of the user's own catalogue it sits in (view).
 */
@Entity
@Table(name = "v_tbres_custom_service_node")
public class VTbCustomServiceNode {

    /**
     * No generator is declared, so the id is whatever the view's f_id holds.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_thumb")
    private String thumb;

    /**
     * Lets a query restrict rows to one user through this view.
     */
    @Column(name = "f_userid")
    private Long userid;

    @Column(name = "f_node_id")
    private String nodeId;

    @Column(name = "f_type")
    private Integer type;

    @Column(name = "f_name")
    private String name;

    /**
     * Boxed Integer flag, so a missing value loads as null instead of 0.
     */
    @Column(name = "f_is_public")
    private Integer isPublic;

    @Column(name = "f_update_time")
    private Date updateTime;

    @Transient
    private String tempThumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getTempThumb() {
        return tempThumb;
    }

    public void setTempThumb(String tempThumb) {
        this.tempThumb = tempThumb;
    }

}
