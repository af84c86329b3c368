/*
 * Runs thematic analyses for schemes; the schemes themselves are handled by the inherited
 * DefaultableSchemeService. deleteCatalog links catalogue deletion to scheme deletion. analysis
 * flattens the scheme's catalogue tree into its items, keeps the chosen items that have a layer
 * for the year, and runs each one. singleAnalysis runs one item directly. Both go through run,
 * which asks TbZTFXCatalogService.queryRender for the layer and calls the analysis server with the
 * item's service class, layer key and WKT. run then copies the JSON answer into whichever result
 * object its caller passes.
 */
package com.garralin.onemap4.biz.ztfx.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garralin.onemap4.base.service.DefaultableSchemeService;
import com.garralin.onemap4.biz.ztfx.dao.TbZTFXSchemeDao;
import com.garralin.onemap4.biz.ztfx.dto.SingleZTFXRequestData;
import com.garralin.onemap4.biz.ztfx.dto.SingleZTFXResult;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXRequestData;
import com.garralin.onemap4.biz.ztfx.dto.ZTFXResultDetail;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXCatalog;
import com.garralin.onemap4.biz.ztfx.entity.TbZTFXScheme;
import com.garralin.onemap4.geoserver3.service.GeoServer3AnalysisService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbZTFXSchemeService extends DefaultableSchemeService<TbZTFXScheme> {

    @Autowired
    private TbZTFXSchemeDao tbZTFXSchemeDao;

    @Autowired
    private TbZTFXCatalogService tbZTFXCatalogService;

    @Autowired
    private GeoServer3AnalysisService analysisService;

    @Override
    protected JpaRepository<TbZTFXScheme, String> schemeDao() {
        return tbZTFXSchemeDao;
    }

    @Override
    protected void deleteCatalog(String schemeId) {
        tbZTFXCatalogService.deleteByScheme(schemeId);
    }

    /**
     * Runs each analysis item of the scheme (of requestData.catalogIds when given) that has a layer of the year on
     * the range.
     */
    public List<ZTFXResultDetail> analysis(ZTFXRequestData requestData) {
        List<ZTFXResultDetail> details = new ArrayList<>();
        // An empty year becomes null, so the filter below and queryRender both read it as
        // "latest".
        String year = requestData.getYear() == null || requestData.getYear().isEmpty() ? null : requestData.getYear();
        for (TbZTFXCatalog item : items(tbZTFXCatalogService.queryTree(requestData.getSchemeId(), null), new ArrayList<>())) {
            boolean chosen = requestData.getCatalogIds() == null || requestData.getCatalogIds().isEmpty()
                    || requestData.getCatalogIds().contains(item.getId());
            // This check mirrors queryRender's filter, so an item with no layer for the year is
            // skipped instead of aborting the whole run. With year "2020", an item mapped to 2019
            // and 2020 runs, and one mapped only to 2019 is skipped. Without a year, both run on
            // their latest layers.
            if (chosen && item.getVersionTableMappings() != null && item.getVersionTableMappings().stream()
                    .anyMatch(m -> year == null || year.equals(m.get("year")))) {
                // Items run one after another. An exception from the analysis server ends the
                // loop, and the results gathered so far are not returned.
                details.add(run(item, requestData.getWkt(), year, new ZTFXResultDetail()));
            }
        }
        return details;
    }

    /** The analysis items of a catalogue tree, in tree order. */
    private List<TbZTFXCatalog> items(List<TbZTFXCatalog> nodes, List<TbZTFXCatalog> items) {
        for (TbZTFXCatalog node : nodes) {
            // Comparing from the constant side is safe when a node's type is null. Such nodes, and
            // folders, are not collected, but their children are still walked.
            if (Integer.valueOf(TbZTFXCatalog.TYPE_ITEM).equals(node.getType())) {
                items.add(node);
            }
            // Every node is descended into, items included, so the items come out in pre-order.
            items(node.getChildren(), items);
        }
        return items;
    }

    public SingleZTFXResult singleAnalysis(SingleZTFXRequestData requestData) {
        TbZTFXCatalog item = tbZTFXCatalogService.queryDetail(requestData.getCatalogId());
        // Unlike analysis, this makes no pre-check. An unknown id or a missing layer for the year
        // throws IllegalArgumentException, and an empty year means the latest layer.
        return run(item, requestData.getWkt(), requestData.getYear(), new SingleZTFXResult());
    }

    private <T extends ZTFXResultDetail> T run(TbZTFXCatalog item, String wkt, String year, T detail) {
        Map<String, String> layer = tbZTFXCatalogService.queryRender(item.getId(), year);
        JSONObject result = analysisService.analysis(item.getCustomServiceClass(), layer.get("datasourceKey"), wkt);
        detail.setCatalogId(item.getId());
        detail.setName(item.getName());
        // The year comes from the chosen mapping, so a request for the latest layer still reports
        // the actual year.
        detail.setYear(layer.get("year"));
        detail.setLayerName(layer.get("datasourceKey"));
        detail.setUniqueTaskId(result.getString("uniqueTaskId"));
        detail.setCount(result.getInteger("count"));
        detail.setArea(result.getDouble("area"));
        // The features array is serialised and parsed again to get a typed List<Map<String,
        // Object>>.
        detail.setFeatures(JSON.parseObject(result.getJSONArray("features").toJSONString(),
                new TypeReference<List<Map<String, Object>>>() {
                }));
        return detail;
    }
}
