package com.garralin.onemap4.base.dto;

/**
 * How an analysis item's result is shown: the graph (chart configuration) and the fields listed.
 */
public class GraphAndFields<ID> {

    private ID id;
    private String graph;
    private String fields;

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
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
