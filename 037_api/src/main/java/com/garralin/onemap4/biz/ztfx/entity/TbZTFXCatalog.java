package com.garralin.onemap4.biz.ztfx.entity;

import com.garralin.onemap4.base.entity.CatalogNode;

import java.util.List;
import java.util.Map;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A node of a thematic-analysis scheme's catalogue: a folder or an analysis item. An item runs the analysis service
 * customServiceClass on the layer that versionTableMappings names for a year
 * ([{"datasourceKey": layer, "year": year}]); graph and fields say how its result is shown.
 */
@Entity
@Table(name = "tb_ztfx_catalog")
public class TbZTFXCatalog extends CatalogNode<TbZTFXCatalog> {

    private String customServiceClass;
    @Convert(converter = JsonListConverter.class)
    private List<Map<String, String>> versionTableMappings;
    private String graph;
    private String fields;

    public String getCustomServiceClass() {
        return customServiceClass;
    }

    public void setCustomServiceClass(String customServiceClass) {
        this.customServiceClass = customServiceClass;
    }

    public List<Map<String, String>> getVersionTableMappings() {
        return versionTableMappings;
    }

    public void setVersionTableMappings(List<Map<String, String>> versionTableMappings) {
        this.versionTableMappings = versionTableMappings;
    }

    public String getGraph() {
        return graph;
    }

    public void setGraph(String graph) {
        this.graph = graph;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
