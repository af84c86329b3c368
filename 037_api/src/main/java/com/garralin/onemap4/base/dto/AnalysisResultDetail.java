/*
 * Carries one analysis item's outcome back to the client. AnalysisSchemeService.analysis converts
 * the analysis server's JSON into this type by property name. It then overwrites tableId, name and
 * layerName from the stored analysis item, so those three fields always reflect the database row
 * rather than the server's answer.
 */
package com.garralin.onemap4.base.dto;

import java.util.List;
import java.util.Map;

/**
 * The result of one analysis item: the task id the analysis server gave, the features found, their count and the
 * area covered.
 */
public class AnalysisResultDetail {

    /**
     * Id of the AnalysisTable row this result belongs to, letting the client link a result to its
     * item.
     */
    private Long tableId;
    private String name;
    private String layerName;
    private String uniqueTaskId;
    private Integer count;
    private Double area;
    /**
     * Each feature is a loose name-to-value map, so no fixed attribute schema is assumed for what
     * the server returns.
     */
    private List<Map<String, Object>> features;

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getUniqueTaskId() {
        return uniqueTaskId;
    }

    public void setUniqueTaskId(String uniqueTaskId) {
        this.uniqueTaskId = uniqueTaskId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public List<Map<String, Object>> getFeatures() {
        return features;
    }

    public void setFeatures(List<Map<String, Object>> features) {
        this.features = features;
    }
}
