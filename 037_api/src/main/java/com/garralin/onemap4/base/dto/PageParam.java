/*
 * Turns 1-based page query parameters into a row offset or a Spring Data Pageable. Both numbers
 * are clamped to at least 1, so bad input never yields a negative page.
 */
package com.garralin.onemap4.base.dto;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Paging bound from the query parameters pageNum (from 1) and pageSize.
 */
public class PageParam {

    private int pageNum = 1;
    private int pageSize = 10;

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

    /**
     * Example: pageNum 3 and pageSize 10 give (3-1)*10 = 20; pageNum 0 or -5 is treated as page 1,
     * giving 0.
     */
    public int offset() {
        return (Math.max(pageNum, 1) - 1) * Math.max(pageSize, 1);
    }

    /**
     * PageRequest pages are 0-based, hence the minus one; pageSize 0 becomes 1 because PageRequest
     * rejects sizes below one.
     */
    public Pageable toPageable(Sort sort) {
        return PageRequest.of(Math.max(pageNum, 1) - 1, Math.max(pageSize, 1), sort);
    }
}
