/*
 * Holds the columns shared by every kind of analysis item, for each concrete entity subclass to
 * map into its own table. The layer name tells the analysis server which layer to analyse. Graph
 * and fields are read and written as a pair by AnalysisTableService's display-config methods. The
 * order column lets SortableService renumber items among their siblings.
 */
package com.garralin.onemap4.base.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * An analysis item of an analysis scheme: the layer the analysis runs on and how its result is shown (graph and
 * fields).
 */
@MappedSuperclass
public abstract class AnalysisTable implements SortableEntity<Long> {

    /**
     * Assigned by the database, so it is null until the first save; AnalysisSchemeService copies
     * it into each result's tableId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String layerName;
    /**
     * Stored as an opaque string; nothing in this class parses it.
     */
    private String graph;
    private String fields;
    /**
     * Mapped to sort_order because order is a reserved SQL word; SortableService rewrites it to
     * 1..n on every move.
     */
    @Column(name = "sort_order")
    private Integer order;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }
}
