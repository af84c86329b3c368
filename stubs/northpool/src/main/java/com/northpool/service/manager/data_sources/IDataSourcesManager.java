/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.data_sources;

import com.northpool.service.config.data_source.IDataSourceInService;

public interface IDataSourcesManager {

    IDataSourceInService get(String id);

    void register(IDataSourceInService dataSource);

    void update(IDataSourceInService dataSource);

    void unRegister(String id);
}
