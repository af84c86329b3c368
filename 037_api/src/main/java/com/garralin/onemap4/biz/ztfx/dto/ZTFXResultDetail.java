package com.garralin.onemap4.biz.ztfx.dto;

import com.garralin.onemap4.base.dto.AnalysisResultDetail;

/**
 * The result of one thematic-analysis item (catalogId) on its layer of a year.
 */
public class ZTFXResultDetail extends AnalysisResultDetail {

    private String catalogId;
    private String year;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
