/*
 * Pairs an attribute filter with a comma-separated list of "lower_upper" index ranges, as built by
 * HbaseReader for a spatial query; a null filter and null range keys mean no range matched.
 */
package com.garralin.atlas.gis.toolkit.meta.bean.hbase;

import org.opengis.filter.Filter;

public class ReadFilter {
    private Filter filter;
    private String rangeKeys;

    public ReadFilter(){}

    public ReadFilter(Filter filter, String rangeKeys){
        this.filter = filter;
        this.rangeKeys = rangeKeys;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public String getRangeKeys() {
        return rangeKeys;
    }

    public void setRangeKeys(String rangeKeys) {
        this.rangeKeys = rangeKeys;
    }
}
