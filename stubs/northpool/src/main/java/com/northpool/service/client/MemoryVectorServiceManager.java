/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.client;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemoryVectorServiceManager implements IVectorServiceManager {

    private final Client client;
    private final Map<String, IVectorService> services = new ConcurrentHashMap<>();

    MemoryVectorServiceManager(Client client) {
        this.client = client;
    }

    @Override
    public IVectorService get(String id) {
        return services.get(id);
    }

    /**
     * Every layer must read a data service that is still registered.
     */
    @Override
    public void register(IVectorService vectorService) {
        for (String dataServiceId : vectorService.getDataServiceIds()) {
            if (client.getDataServiceManager().get(dataServiceId) == null) {
                throw new ZKException("数据服务" + dataServiceId + "不存在");
            }
        }
        if (services.putIfAbsent(vectorService.getId(), vectorService) != null) {
            throw new ZKException("服务" + vectorService.getId() + "已经存在");
        }
    }

    @Override
    public void unRegister(String id) throws ZKException {
        if (services.remove(id) == null) {
            throw new ZKException("服务" + id + "不存在");
        }
    }
}
