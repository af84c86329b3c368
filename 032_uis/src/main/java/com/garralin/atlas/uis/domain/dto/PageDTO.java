package com.garralin.atlas.uis.domain.dto;

import java.util.List;

/**
 * One page of a result: its rows and the total row count.
 */
public class PageDTO {
    private List<?> content;
    private long total;

    public PageDTO(List<?> content, long total) {
        this.content = content;
        this.total = total;
    }

    public List<?> getContent() {
        return content;
    }

    public long getTotal() {
        return total;
    }
}
