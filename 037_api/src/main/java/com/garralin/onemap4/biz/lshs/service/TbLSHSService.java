/*
 * Binds the generic analysis-scheme service to history back-tracking. It gives the base class the
 * scheme repository, reads and deletes a scheme's items by lshsId, names the request key and gives
 * the result-detail type. It also overrides complete, so each result detail gets the year of the
 * item it was built from.
 */
package com.garralin.onemap4.biz.lshs.service;

import com.garralin.onemap4.base.dao.AnalysisSchemeDao;
import com.garralin.onemap4.base.service.AnalysisSchemeService;
import com.garralin.onemap4.biz.lshs.dao.TbLSHSDao;
import com.garralin.onemap4.biz.lshs.dao.TbLSHSTableDao;
import com.garralin.onemap4.biz.lshs.dto.LSHSResultDetail;
import com.garralin.onemap4.biz.lshs.entity.TbLSHS;
import com.garralin.onemap4.biz.lshs.entity.TbLSHSTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * History back-tracking (历史回溯) schemes; an analysis request names its scheme under lshsId.
 */
@Service
public class TbLSHSService extends AnalysisSchemeService<TbLSHS, TbLSHSTable, LSHSResultDetail> {

    @Autowired
    private TbLSHSDao tbLSHSDao;

    @Autowired
    private TbLSHSTableDao tbLSHSTableDao;

    @Override
    protected AnalysisSchemeDao<TbLSHS> schemeDao() {
        return tbLSHSDao;
    }

    @Override
    protected List<TbLSHSTable> tables(Long schemeId) {
        // Items come back in the inherited BY_ORDER sort, so callers see them in their set order.
        return tbLSHSTableDao.findByLshsId(schemeId, BY_ORDER);
    }

    @Override
    protected void deleteTables(Long schemeId) {
        tbLSHSTableDao.deleteByLshsId(schemeId);
    }

    @Override
    protected String schemeKey() {
        return "lshsId";
    }

    @Override
    protected Class<LSHSResultDetail> resultClass() {
        return LSHSResultDetail.class;
    }

    @Override
    protected void complete(LSHSResultDetail detail, TbLSHSTable table) {
        // The year is a string on both sides and is copied as it is, null included.
        detail.setYear(table.getYear());
    }
}
