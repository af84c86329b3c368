/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.data_source;

import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.client.Client;

/**
 * A data source as the engine holds it: an id, a display name and the source itself.
 */
public interface IDataSourceInService {

    static IDataSourceInService create(Client client, String id, String name, IDataSource source) {
        return new DataSourceInService(id, name, source);
    }

    String getId();

    String getName();

    Object getBean();
}
