package com.garralin.adf.dms.datasource.dto.query;

import java.util.List;
import java.util.Map;

/**
 * A page of a data set's rows: the column names, the rows (column to value), the total row count and the page.
 */
public class DataQueryResult {

    private List<String> columns;
    private List<Map<String, Object>> rows;
    private long total;
    private int pageNum;
    private int pageSize;

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
