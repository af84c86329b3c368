/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.vector_service;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.abstractclass.ZKException;

public interface IVectorServiceManager {

    IVectorService get(String id);

    void register(IVectorService vectorService);

    void unRegister(String id) throws ZKException;
}
