package com.garralin.atlas.map.base.response;

import java.util.List;

/**
 * An answer carrying one page of results and the total count.
 */
public class BasePagerResponse extends BaseResponse {

    private List results;
    private long totalCount;

    public List getResults() {
        return results;
    }

    public void setResults(List results) {
        this.results = results;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
