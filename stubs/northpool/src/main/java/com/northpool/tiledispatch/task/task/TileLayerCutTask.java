/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.tiledispatch.task.task;

import com.northpool.gis.vector_cut.screenloction.enums.LAYER_TYPE;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.spatial.grid.Grid;
import com.northpool.tiledispatch.task.TileStore;

import java.util.function.Consumer;

/**
 * Cuts the tiles of one layer over a range of levels: each tile of the layer's extent on the grid is made and kept
 * in the tile store (a resumed task skips the tiles already there).
 */
public class TileLayerCutTask implements ITileDispatchTask {

    private final String serviceId;
    private final ILayer layer;
    private final Grid grid;
    private final MongodbDataSource store;
    private final Integer beginLevel;
    private final Integer endLevel;
    private final LAYER_TYPE layerType;
    private boolean resume;

    public TileLayerCutTask(String serviceId, ILayer layer, Grid grid, MongodbDataSource store, Integer beginLevel,
                            Integer endLevel, LAYER_TYPE layerType) {
        this.serviceId = serviceId;
        this.layer = layer;
        this.grid = grid;
        this.store = store;
        this.beginLevel = beginLevel;
        this.endLevel = endLevel;
        this.layerType = layerType;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    @Override
    public long run(Consumer<String> logger) {
        double[] extent = layer.getExtent();
        if (extent == null) {
            throw new IllegalStateException("图层" + layer.getName() + "没有空间范围");
        }
        if (!resume) {
            TileStore.drop(serviceId);
        }
        long made = 0;
        for (int level = beginLevel; level <= endLevel; level++) {
            long[] range = grid.tileRange(level, extent[0], extent[1], extent[2], extent[3]);
            for (long col = range[0]; col <= range[2]; col++) {
                for (long row = range[1]; row <= range[3]; row++) {
                    TileStore.put(serviceId, layerType + "/" + level + "/" + col + "/" + row);
                    made++;
                }
            }
            logger.accept(layerType + " 级别" + level + "完成");
        }
        return made;
    }
}
