package com.garralin.onemap4.base.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.base.dao.AnalysisSchemeDao;
import com.garralin.onemap4.base.dto.AnalysisResultDetail;
import com.garralin.onemap4.base.entity.AnalysisTable;
import com.garralin.onemap4.base.entity.NamedSortableEntity;
import com.garralin.onemap4.geoserver3.service.GeoServer3AnalysisService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Analysis schemes (S) with their analysis items (T): search, save, delete with the items, order, and the analysis
 * of a range with every item of a scheme on the analysis server (results R).
 */
public abstract class AnalysisSchemeService<S extends NamedSortableEntity, T extends AnalysisTable, R extends AnalysisResultDetail>
        extends SortableService<S, Long> {

    @Autowired
    private GeoServer3AnalysisService analysisService;

    protected abstract AnalysisSchemeDao<S> schemeDao();

    /** The analysis items of a scheme, in their order. */
    protected abstract List<T> tables(Long schemeId);

    protected abstract void deleteTables(Long schemeId);

    /** The key of the analysis request that names the scheme. */
    protected abstract String schemeKey();

    protected abstract Class<R> resultClass();

    /** Adds what the kind of scheme tells of an item to its result. */
    protected void complete(R detail, T table) {
    }

    @Override
    protected JpaRepository<S, Long> repository() {
        return schemeDao();
    }

    @Override
    protected List<S> siblings(S entity) {
        return schemeDao().findAll(BY_ORDER);
    }

    /** The schemes whose name holds the key (all when it is empty), in their order. */
    public List<S> search(String name) {
        return name == null || name.isEmpty() ? schemeDao().findAll(BY_ORDER) : schemeDao().findByNameContaining(name, BY_ORDER);
    }

    public S addOrUpdate(S scheme) {
        if (scheme.getId() == null) {
            scheme.setCreateTime(new Date());
        }
        placeLast(scheme);
        return schemeDao().save(scheme);
    }

    /** Deletes the scheme with its analysis items; false when there is no such scheme. */
    public boolean deleteById(Long id) {
        if (id == null || !schemeDao().existsById(id)) {
            return false;
        }
        deleteTables(id);
        schemeDao().deleteById(id);
        return true;
    }

    public boolean deleteMulti(String ids) {
        boolean all = true;
        for (Long id : longIds(ids)) {
            all &= deleteById(id);
        }
        return all;
    }

    public boolean sort(Long id, Integer targetOrder) {
        return toOrder(id, targetOrder);
    }

    /**
     * Runs the analysis service on each analysis item of the scheme that param names (under schemeKey()) for the
     * range param.wkt.
     */
    public List<R> analysis(Map<String, Object> param, String serviceName) {
        Long schemeId = Long.valueOf(String.valueOf(param.get(schemeKey())));
        String wkt = (String) param.get("wkt");
        List<R> details = new ArrayList<>();
        for (T table : tables(schemeId)) {
            JSONObject result = analysisService.analysis(serviceName, table.getLayerName(), wkt);
            R detail = JSON.toJavaObject(result, resultClass());
            detail.setTableId(table.getId());
            detail.setName(table.getName());
            detail.setLayerName(table.getLayerName());
            complete(detail, table);
            details.add(detail);
        }
        return details;
    }
}
