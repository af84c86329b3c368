/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.client;

import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

/**
 * A client of one engine. The engine's registries (data sources, data services, vector services, styles) live in
 * this object, so everything registered through a client is found again through it.
 */
public class Client {

    private final String address;
    private final MemoryDataSourcesManager dataSourcesManager = new MemoryDataSourcesManager();
    private final MemoryDataServiceManager dataServiceManager = new MemoryDataServiceManager(this);
    private final MemoryVectorServiceManager vectorServiceManager = new MemoryVectorServiceManager(this);
    private final MemoryStyleManager styleManager = new MemoryStyleManager(this);

    public Client(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public IDataSourcesManager getDataSourcesManager() {
        return dataSourcesManager;
    }

    public IDataServiceManager getDataServiceManager() {
        return dataServiceManager;
    }

    public IVectorServiceManager getVectorServiceManager() {
        return vectorServiceManager;
    }

    public IStyleManager getStyleManager() {
        return styleManager;
    }
}
