/*
 * Binds the generic analysis-item service to history back-tracking items. It gives the base class
 * the item repository and a fresh display DTO, and it reads items by lshsId in the inherited
 * BY_ORDER sort in two ways: by an item's scheme and by a scheme id.
 */
package com.garralin.onemap4.biz.lshs.service;

import com.garralin.onemap4.base.service.AnalysisTableService;
import com.garralin.onemap4.biz.lshs.dao.TbLSHSTableDao;
import com.garralin.onemap4.biz.lshs.dto.LSHSGraphAndFields;
import com.garralin.onemap4.biz.lshs.entity.TbLSHSTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbLSHSTableService extends AnalysisTableService<TbLSHSTable, LSHSGraphAndFields> {

    @Autowired
    private TbLSHSTableDao tbLSHSTableDao;

    @Override
    protected JpaRepository<TbLSHSTable, Long> repository() {
        return tbLSHSTableDao;
    }

    @Override
    protected List<TbLSHSTable> siblings(TbLSHSTable entity) {
        // Siblings are the items that share this item's lshsId, so any reordering stays inside one
        // scheme.
        return tbLSHSTableDao.findByLshsId(entity.getLshsId(), BY_ORDER);
    }

    @Override
    protected List<TbLSHSTable> byScheme(Long schemeId) {
        return tbLSHSTableDao.findByLshsId(schemeId, BY_ORDER);
    }

    @Override
    protected LSHSGraphAndFields newGraphAndFields() {
        return new LSHSGraphAndFields();
    }
}
