/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.client;

import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.data_sources.IDataSourcesManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemoryDataSourcesManager implements IDataSourcesManager {

    private final Map<String, IDataSourceInService> sources = new ConcurrentHashMap<>();

    @Override
    public IDataSourceInService get(String id) {
        return sources.get(id);
    }

    @Override
    public void register(IDataSourceInService dataSource) {
        if (sources.putIfAbsent(dataSource.getId(), dataSource) != null) {
            throw new ZKException("数据源" + dataSource.getId() + "已经存在");
        }
    }

    @Override
    public void update(IDataSourceInService dataSource) {
        if (!sources.containsKey(dataSource.getId())) {
            throw new ZKException("数据源" + dataSource.getId() + "不存在");
        }
        sources.put(dataSource.getId(), dataSource);
    }

    @Override
    public void unRegister(String id) {
        if (sources.remove(id) == null) {
            throw new ZKException("数据源" + id + "不存在");
        }
    }
}
