package com.garralin.onemap4.biz.lshs.entity;

import com.garralin.onemap4.base.entity.AnalysisTable;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An analysis item of a history back-tracking (历史回溯) scheme: the layer of one year the analysis runs on and how its result is shown.
 */
@Entity
@Table(name = "tb_lshs_table")
public class TbLSHSTable extends AnalysisTable {

    private Long lshsId;
    private String year;

    public Long getLshsId() {
        return lshsId;
    }

    public void setLshsId(Long lshsId) {
        this.lshsId = lshsId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
