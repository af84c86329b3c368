/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.spatial.grid.Grid;

import java.util.List;
import java.util.Map;

/**
 * A vector (tile) service: one layer per data service it was built from.
 */
public interface IVectorService {

    String getId();

    Grid getGridTree();

    Map<String, ILayer> getLayerMap();

    List<String> getDataServiceIds();
}
