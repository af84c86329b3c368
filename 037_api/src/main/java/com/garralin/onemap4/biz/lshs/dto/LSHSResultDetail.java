package com.garralin.onemap4.biz.lshs.dto;

import com.garralin.onemap4.base.dto.AnalysisResultDetail;

/**
 * The result of one history back-tracking (历史回溯) item (of one year).
 */
public class LSHSResultDetail extends AnalysisResultDetail {

    private String year;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
