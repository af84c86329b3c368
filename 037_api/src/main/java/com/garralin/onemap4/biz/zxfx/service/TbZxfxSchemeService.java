/*
 * Scheme service for TbZxfxScheme. The base DefaultableSchemeService works through schemeDao, and
 * deleteCatalog hands a scheme id to TbZxfxCatalogService.deleteByScheme to remove that scheme's
 * catalog nodes.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.garralin.onemap4.base.service.DefaultableSchemeService;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxSchemeDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxScheme;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbZxfxSchemeService extends DefaultableSchemeService<TbZxfxScheme> {

    @Autowired
    private TbZxfxSchemeDao tbZxfxSchemeDao;

    @Autowired
    private TbZxfxCatalogService tbZxfxCatalogService;

    @Override
    protected JpaRepository<TbZxfxScheme, String> schemeDao() {
        return tbZxfxSchemeDao;
    }

    @Override
    protected void deleteCatalog(String schemeId) {
        tbZxfxCatalogService.deleteByScheme(schemeId);
    }
}
