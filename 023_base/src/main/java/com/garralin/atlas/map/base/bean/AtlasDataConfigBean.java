/*
 * Mutable holder of data settings, with defaults for buffering, labeling, simplification and line
 * cutting, plus optional bounds and per-polygon label levels; it has no logic, and each getter
 * returns its field unchanged, so a value set to null reaches callers as null.
 */
package com.garralin.atlas.map.base.bean;

public class AtlasDataConfigBean {

    /**
     * The boxed types let a setter store null over these defaults, and a caller that unboxes such
     * a getter result throws NullPointerException.
     */
    private Integer bufferSize = 5;

    private Boolean ignoreOnePointFeature = false;

    private Boolean hasLineLabel = true;

    private Boolean hasPolygonLabel = false;

    private Integer simplify = 0;

    private Integer lineCutBase = 400;

    private String filter = "";

    private Boolean polygonLabelCenter = false;

    private Boolean polygonLabelFollow = false;

    private Integer polygonLabelLevel = 1;

    /**
     * The four bounds have no default and stay null until set, unlike the settings above; no
     * ordering between min and max is enforced here.
     */
    private Double xmax;

    private Double xmin;

    private Double ymax;

    private Double ymin;

    /**
     * Null by default, with no fallback value unlike polygonLabelLevel.
     */
    private Integer[] singlePolygonLabelLevel;

    public Integer getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
    }

    public Boolean getIgnoreOnePointFeature() {
        return ignoreOnePointFeature;
    }

    public void setIgnoreOnePointFeature(Boolean ignoreOnePointFeature) {
        this.ignoreOnePointFeature = ignoreOnePointFeature;
    }

    public Boolean getHasLineLabel() {
        return hasLineLabel;
    }

    public void setHasLineLabel(Boolean hasLineLabel) {
        this.hasLineLabel = hasLineLabel;
    }

    public Boolean getHasPolygonLabel() {
        return hasPolygonLabel;
    }

    public void setHasPolygonLabel(Boolean hasPolygonLabel) {
        this.hasPolygonLabel = hasPolygonLabel;
    }

    public Integer getSimplify() {
        return simplify;
    }

    public void setSimplify(Integer simplify) {
        this.simplify = simplify;
    }

    public Integer getLineCutBase() {
        return lineCutBase;
    }

    public void setLineCutBase(Integer lineCutBase) {
        this.lineCutBase = lineCutBase;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Boolean getPolygonLabelCenter() {
        return polygonLabelCenter;
    }

    public void setPolygonLabelCenter(Boolean polygonLabelCenter) {
        this.polygonLabelCenter = polygonLabelCenter;
    }

    public Boolean getPolygonLabelFollow() {
        return polygonLabelFollow;
    }

    public void setPolygonLabelFollow(Boolean polygonLabelFollow) {
        this.polygonLabelFollow = polygonLabelFollow;
    }

    public Integer getPolygonLabelLevel() {
        return polygonLabelLevel;
    }

    public void setPolygonLabelLevel(Integer polygonLabelLevel) {
        this.polygonLabelLevel = polygonLabelLevel;
    }

    public Double getXmax() {
        return xmax;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public Double getXmin() {
        return xmin;
    }

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public Double getYmax() {
        return ymax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
    }

    public Double getYmin() {
        return ymin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public Integer[] getSinglePolygonLabelLevel() {
        return singlePolygonLabelLevel;
    }

    /**
     * The array is stored and returned by reference, so a change made to it through either the
     * setter's argument or the getter's result shows in the bean.
     */
    public void setSinglePolygonLabelLevel(Integer[] singlePolygonLabelLevel) {
        this.singlePolygonLabelLevel = singlePolygonLabelLevel;
    }
}
