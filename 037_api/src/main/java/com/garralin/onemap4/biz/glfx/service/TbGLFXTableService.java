/*
 * Binds the generic analysis-item service to association-analysis items. It gives the base class
 * the item repository and a fresh display DTO, and it reads items by glfxId in the inherited
 * BY_ORDER sort in two ways: by an item's scheme and by a scheme id.
 */
package com.garralin.onemap4.biz.glfx.service;

import com.garralin.onemap4.base.service.AnalysisTableService;
import com.garralin.onemap4.biz.glfx.dao.TbGLFXTableDao;
import com.garralin.onemap4.biz.glfx.dto.GLFXGraphAndFields;
import com.garralin.onemap4.biz.glfx.entity.TbGLFXTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbGLFXTableService extends AnalysisTableService<TbGLFXTable, GLFXGraphAndFields> {

    @Autowired
    private TbGLFXTableDao tbGLFXTableDao;

    @Override
    protected JpaRepository<TbGLFXTable, Long> repository() {
        return tbGLFXTableDao;
    }

    @Override
    protected List<TbGLFXTable> siblings(TbGLFXTable entity) {
        // Siblings are the items that share this item's glfxId, so any reordering stays inside one
        // scheme.
        return tbGLFXTableDao.findByGlfxId(entity.getGlfxId(), BY_ORDER);
    }

    @Override
    protected List<TbGLFXTable> byScheme(Long schemeId) {
        return tbGLFXTableDao.findByGlfxId(schemeId, BY_ORDER);
    }

    @Override
    protected GLFXGraphAndFields newGraphAndFields() {
        return new GLFXGraphAndFields();
    }
}
