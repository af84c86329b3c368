package com.garralin.onemap4.geoserver3.dto;

import java.util.List;

/**
 * A WKT export: the file name and the geometries (WKT), one per line of the file.
 */
public class WktExportDTO {

    private String fileName;
    private List<String> wkts;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getWkts() {
        return wkts;
    }

    public void setWkts(List<String> wkts) {
        this.wkts = wkts;
    }
}
