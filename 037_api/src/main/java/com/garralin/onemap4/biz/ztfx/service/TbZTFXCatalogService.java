/*
 * Serves thematic-analysis catalogue nodes on top of the inherited catalogue service, adding each
 * item's display settings and yearly layers. queryDetail is the shared lookup and throws for
 * unknown ids. displayConfig and queryDisplayConfig copy graph and fields between a node and a
 * ZTFXGraphAndFields. queryRender picks an item's layer mapping for a year. metadata and
 * findCustoms forward to the GeoServer3 analysis service. TbZTFXSchemeService calls queryRender
 * before every analysis run.
 */
package com.garralin.onemap4.biz.ztfx.service;

import com.garralin.onemap4.base.dao.CatalogNodeDao;
import com.garralin.onemap4.base.service.CatalogService;
import com.garralin.onemap4.biz.ztfx.dao.TbZTFXCatalogDao;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXCatalog;
import com.garralin.onemap4.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.onemap4.geoserver3.service.GeoServer3AnalysisService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TbZTFXCatalogService extends CatalogService<TbZTFXCatalog> {

    @Autowired
    private TbZTFXCatalogDao tbZTFXCatalogDao;

    @Autowired
    private GeoServer3AnalysisService analysisService;

    @Override
    protected CatalogNodeDao<TbZTFXCatalog> catalogDao() {
        return tbZTFXCatalogDao;
    }

    public TbZTFXCatalog queryDetail(String id) {
        // Every other method here looks nodes up through this call, so each of them fails the same
        // way for a missing id.
        return tbZTFXCatalogDao.findById(id).orElseThrow(() -> new IllegalArgumentException("节点不存在: " + id));
    }

    /**
     * Both graph and fields are overwritten, so a null in the request clears the stored value.
     */
    public void displayConfig(ZTFXGraphAndFields graphAndFields) {
        TbZTFXCatalog catalog = queryDetail(graphAndFields.getId());
        catalog.setGraph(graphAndFields.getGraph());
        catalog.setFields(graphAndFields.getFields());
        tbZTFXCatalogDao.save(catalog);
    }

    public ZTFXGraphAndFields queryDisplayConfig(String id) {
        TbZTFXCatalog catalog = queryDetail(id);
        ZTFXGraphAndFields graphAndFields = new ZTFXGraphAndFields();
        graphAndFields.setId(catalog.getId());
        graphAndFields.setGraph(catalog.getGraph());
        graphAndFields.setFields(catalog.getFields());
        return graphAndFields;
    }

    /** The metadata of the item's layer of its latest year, from the analysis server. */
    public ServiceMetadataDAO metadata(String id) {
        // A null year picks the latest layer, and its datasourceKey names the layer for the
        // metadata request.
        return analysisService.metadata(queryRender(id, null).get("datasourceKey"));
    }

    /** The analysis services (algorithms) an item can run, from the analysis server. */
    public Object findCustoms() {
        return analysisService.services();
    }

    /**
     * The item's layer of a year ({datasourceKey, year}); of its latest year when year is empty.
     */
    public Map<String, String> queryRender(String id, String year) {
        TbZTFXCatalog catalog = queryDetail(id);
        // Null mappings are treated as empty, so the call ends in the no-layer exception rather
        // than a NullPointerException.
        List<Map<String, String>> mappings = catalog.getVersionTableMappings() == null ? new ArrayList<>() : catalog.getVersionTableMappings();
        // Years compare as text, which orders four-digit years like numbers. For mappings 2019,
        // 2021 and 2020, an empty year picks the 2021 entry and year "2020" picks that entry only.
        return mappings.stream()
                .filter(m -> year == null || year.isEmpty() || year.equals(m.get("year")))
                .max(Comparator.comparing(m -> String.valueOf(m.get("year"))))
                .orElseThrow(() -> new IllegalArgumentException("分析项 " + catalog.getName() + " 没有" + (year == null ? "" : year + "年的") + "图层"));
    }
}
