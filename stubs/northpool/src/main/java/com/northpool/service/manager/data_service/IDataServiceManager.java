/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.data_service;

import com.northpool.service.config.data_service.IDataService;

public interface IDataServiceManager {

    IDataService get(String id);

    void register(IDataService dataService);

    void unRegister(String id);
}
