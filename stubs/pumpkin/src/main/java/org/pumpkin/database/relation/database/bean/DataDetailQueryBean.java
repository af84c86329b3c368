/*
 * Stand-in for the spatial JDBC helper library (org.pumpkin.*), which no registry serves. Written from the calls
 * the map program makes, on plain JDBC and the PostGIS catalogue (geometry_columns, ST_Extent, information_schema).
 */
package org.pumpkin.database.relation.database.bean;

/**
 * A page of a table's rows, optionally limited to the rows whose geometry meets a WKT shape.
 */
public class DataDetailQueryBean {

    private Integer pageIndex = 1;
    private Integer rows = 10;
    private String regionCode;
    private String wkt;

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }
}
