package com.garralin.onemap4.biz.zxfx.entity;

import com.garralin.onemap4.base.entity.CatalogNode;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A node of an online-analysis scheme's catalogue: a folder or a model entry (modelId).
 */
@Entity
@Table(name = "tb_zxfx_catalog")
public class TbZxfxCatalog extends CatalogNode<TbZxfxCatalog> {

    private String modelId;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
