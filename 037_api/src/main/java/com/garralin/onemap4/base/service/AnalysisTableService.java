package com.garralin.onemap4.base.service;

import com.garralin.onemap4.base.dto.GraphAndFields;
import com.garralin.onemap4.base.entity.AnalysisTable;
import com.garralin.onemap4.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.onemap4.geoserver3.service.GeoServer3AnalysisService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The analysis items (T) of analysis schemes: listing, saving, deleting, ordering, their display configuration (G)
 * and the metadata of their layers.
 */
public abstract class AnalysisTableService<T extends AnalysisTable, G extends GraphAndFields<Long>> extends SortableService<T, Long> {

    @Autowired
    private GeoServer3AnalysisService analysisService;

    /** The analysis items of a scheme, in their order. */
    protected abstract List<T> byScheme(Long schemeId);

    protected abstract G newGraphAndFields();

    /** The analysis items of a scheme (of all schemes when schemeId is null), in their order. */
    public List<T> syncTables(Long schemeId) {
        return schemeId == null ? repository().findAll(BY_ORDER) : byScheme(schemeId);
    }

    public T addOrUpdate(T table) {
        placeLast(table);
        return repository().save(table);
    }

    public boolean addOrUpdateList(List<T> tables) {
        for (T table : tables) {
            addOrUpdate(table);
        }
        return true;
    }

    public boolean deleteById(Long id) {
        if (id == null || !repository().existsById(id)) {
            return false;
        }
        repository().deleteById(id);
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

    public void displayConfig(GraphAndFields<Long> graphAndFields) {
        T table = find(graphAndFields.getId());
        table.setGraph(graphAndFields.getGraph());
        table.setFields(graphAndFields.getFields());
        repository().save(table);
    }

    public G queryDisplayConfig(Long id) {
        T table = find(id);
        G graphAndFields = newGraphAndFields();
        graphAndFields.setId(table.getId());
        graphAndFields.setGraph(table.getGraph());
        graphAndFields.setFields(table.getFields());
        return graphAndFields;
    }

    /** The metadata of the item's layer, from the analysis server. */
    public ServiceMetadataDAO metadata(Long id) {
        return analysisService.metadata(find(id).getLayerName());
    }

    private T find(Long id) {
        return repository().findById(id).orElseThrow(() -> new IllegalArgumentException("分析项不存在: " + id));
    }
}
