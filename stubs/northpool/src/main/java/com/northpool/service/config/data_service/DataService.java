/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.data_service;

import com.northpool.tiledispatch.task.TileStore;

class DataService implements IDataService {

    private final DataServiceBean bean;

    DataService(DataServiceBean bean) {
        this.bean = bean;
    }

    @Override
    public String getId() {
        return bean == null ? null : bean.getId();
    }

    @Override
    public DataServiceBean getBean() {
        return bean;
    }

    @Override
    public IStorageInfo getStorageInfo() {
        final String id = getId();
        if (!TileStore.has(id)) {
            return null;
        }
        return () -> TileStore.drop(id);
    }
}
