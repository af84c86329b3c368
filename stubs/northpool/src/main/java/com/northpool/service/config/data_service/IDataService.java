/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.data_service;

import com.northpool.service.client.Client;

/**
 * A data service as the engine holds it.
 */
public interface IDataService {

    static IDataService create(Client client, DataServiceBean bean) {
        return new DataService(bean);
    }

    String getId();

    DataServiceBean getBean();

    /**
     * The tile storage of this service, or null when nothing was cut for it.
     */
    IStorageInfo getStorageInfo();

    interface IStorageInfo {
        void drop() throws Exception;
    }
}
