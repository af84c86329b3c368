package com.garralin.onemap4.biz.glfx.entity;

import com.garralin.onemap4.base.entity.AnalysisTable;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An analysis item of a association-analysis (关联分析) scheme: the layer the analysis runs on and how its result is shown.
 */
@Entity
@Table(name = "tb_glfx_table")
public class TbGLFXTable extends AnalysisTable {

    private Long glfxId;

    public Long getGlfxId() {
        return glfxId;
    }

    public void setGlfxId(Long glfxId) {
        this.glfxId = glfxId;
    }
}
