/*
 * Holds one page of items together with the count of items across all pages.
 */
package com.garralin.adf.gis.basic;

import java.util.ArrayList;
import java.util.List;

public class PageList<T> {
    protected Long total;
    protected List<T> list;

    public PageList() {
        this.total = 0L;
        this.list = new ArrayList();
    }

    public PageList(List<T> todo, Integer pageIndex, Integer rows) {
        if (!(pageIndex == null) && !(rows == null)) {
            int i = pageIndex * rows;
            if (i > todo.size() - 1) {
                this.list = new ArrayList<>();
            } else {
                int i1 = pageIndex * rows + rows;
                if (i1 > todo.size()) {
                    i1 = todo.size();
                }

                this.list = todo.subList(i, i1);
            }
        } else {
            this.list = todo;
        }

        this.total = Long.valueOf((long) todo.size());
    }

    public PageList(List<T> list, Long total) {
        this.total = total;
        this.list = list;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
