/*
 * Binds the generic analysis-scheme service to association analysis. It gives the base class the
 * scheme repository, reads and deletes a scheme's items by glfxId through the item repository,
 * names the request key and gives the result-detail type. Each method only answers a call from the
 * base class with a repository, a query, a key or a type.
 */
package com.garralin.onemap4.biz.glfx.service;

import com.garralin.onemap4.base.dao.AnalysisSchemeDao;
import com.garralin.onemap4.base.service.AnalysisSchemeService;
import com.garralin.onemap4.biz.glfx.dao.TbGLFXDao;
import com.garralin.onemap4.biz.glfx.dao.TbGLFXTableDao;
import com.garralin.onemap4.biz.glfx.dto.GLFXResultDetail;
import com.garralin.onemap4.biz.glfx.entity.TbGLFX;
import com.garralin.onemap4.biz.glfx.entity.TbGLFXTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Association-analysis (关联分析) schemes; an analysis request names its scheme under glfxId.
 */
@Service
public class TbGLFXService extends AnalysisSchemeService<TbGLFX, TbGLFXTable, GLFXResultDetail> {

    @Autowired
    private TbGLFXDao tbGLFXDao;

    @Autowired
    private TbGLFXTableDao tbGLFXTableDao;

    @Override
    protected AnalysisSchemeDao<TbGLFX> schemeDao() {
        return tbGLFXDao;
    }

    @Override
    protected List<TbGLFXTable> tables(Long schemeId) {
        // Items come back in the inherited BY_ORDER sort, so callers see them in their set order.
        return tbGLFXTableDao.findByGlfxId(schemeId, BY_ORDER);
    }

    @Override
    protected void deleteTables(Long schemeId) {
        tbGLFXTableDao.deleteByGlfxId(schemeId);
    }

    @Override
    protected String schemeKey() {
        return "glfxId";
    }

    @Override
    protected Class<GLFXResultDetail> resultClass() {
        return GLFXResultDetail.class;
    }
}
