package com.garralin.onemap4.biz.ztfx.dto;

import java.util.List;

/**
 * A thematic analysis of a range (WKT) with the items of a scheme (those of catalogIds when given), on their layers
 * of a year (the latest when none is given).
 */
public class ZTFXRequestData {

    private String schemeId;
    private String wkt;
    private String year;
    private List<String> catalogIds;

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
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

    public List<String> getCatalogIds() {
        return catalogIds;
    }

    public void setCatalogIds(List<String> catalogIds) {
        this.catalogIds = catalogIds;
    }
}
