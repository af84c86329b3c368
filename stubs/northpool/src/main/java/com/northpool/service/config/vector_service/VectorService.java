/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.spatial.grid.Grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VectorService implements IVectorService {

    private final String id;
    private final Grid grid;
    private final Map<String, ILayer> layers;

    VectorService(String id, Grid grid, Map<String, ILayer> layers) {
        this.id = id;
        this.grid = grid;
        this.layers = layers;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Grid getGridTree() {
        return grid;
    }

    @Override
    public Map<String, ILayer> getLayerMap() {
        return layers;
    }

    @Override
    public List<String> getDataServiceIds() {
        List<String> ids = new ArrayList<>();
        for (ILayer layer : layers.values()) {
            ids.add(layer.getDataServiceId());
        }
        return ids;
    }
}
