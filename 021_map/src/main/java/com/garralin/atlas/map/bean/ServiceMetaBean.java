/*
 * Holds a bounding box, SRID and geometry type as nullable boxed values and works out the box
 * centre from the bounds on each request instead of storing it.
 */
package com.garralin.atlas.map.bean;

/**
 * The metadata of a service or data service: its extent and spatial reference.
 */
public class ServiceMetaBean {

    /**
     * Boxed so an unknown extent stays null instead of becoming zero.
     */
    private Double xmin;
    private Double xmax;
    private Double ymin;
    private Double ymax;
    private Integer srid;
    private String geometryType;

    public Double getXmin() {
        return xmin;
    }

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public Double getXmax() {
        return xmax;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public Double getYmin() {
        return ymin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public Double getYmax() {
        return ymax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * Midpoint of the x bounds, or null if either bound is missing. For example, xmin 10 and xmax
     * 30 give 20. It is recomputed on every call, so it always follows the current bounds.
     */
    public Double getCenterX() {
        return xmin == null || xmax == null ? null : (xmin + xmax) / 2;
    }

    public Double getCenterY() {
        return ymin == null || ymax == null ? null : (ymin + ymax) / 2;
    }
}
