package com.garralin.onemap4.biz.zbgl.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * How an indicator's content is viewed: the view type, the table holding the content, the column naming each
 * project (项目, xm) and the columns shown (comma-separated; all when empty). One per indicator.
 */
@Entity
@Table(name = "tb_index_content_view_config")
public class TbIndexContentViewConfig {

    @Id
    private String id;
    private String indexId;
    private String viewType;
    private String tableName;
    private String xmField;
    private String fields;
    private Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getXmField() {
        return xmField;
    }

    public void setXmField(String xmField) {
        this.xmField = xmField;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
