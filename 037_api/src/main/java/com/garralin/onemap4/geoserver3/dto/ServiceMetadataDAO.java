/*
 * Mutable bean that fastjson fills from the analysis server's metadata answer in
 * GeoServer3AnalysisService.metadata, matching each JSON key to the property of the same name.
 */
package com.garralin.onemap4.geoserver3.dto;

import java.util.List;
import java.util.Map;

/**
 * The metadata the overlay-analysis server gives of a layer: geometry column, type, SRID and attribute fields
 * (name, type).
 */
public class ServiceMetadataDAO {

    private String layer;
    private String geometryField;
    private String geometryType;
    private Integer srid;
    /**
     * One map per attribute column, with keys as the server sends them; the test reads each
     * entry's "name" key and expects the entry at index 1 for its parcels layer to be "name".
     */
    private List<Map<String, Object>> fields;

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public List<Map<String, Object>> getFields() {
        return fields;
    }

    public void setFields(List<Map<String, Object>> fields) {
        this.fields = fields;
    }
}
