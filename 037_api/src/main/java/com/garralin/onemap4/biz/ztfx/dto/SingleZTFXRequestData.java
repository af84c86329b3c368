package com.garralin.onemap4.biz.ztfx.dto;

/**
 * A thematic analysis of a range (WKT) with one analysis item, on its layer of a year (the latest when none is given).
 */
public class SingleZTFXRequestData {

    private String catalogId;
    private String wkt;
    private String year;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
