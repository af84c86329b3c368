/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.client;

import com.northpool.resources.datasource.IDataSource;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.abstractclass.ZKException;
import com.northpool.service.manager.data_service.IDataServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MemoryDataServiceManager implements IDataServiceManager {

    private final Client client;
    private final Map<String, IDataService> services = new ConcurrentHashMap<>();

    MemoryDataServiceManager(Client client) {
        this.client = client;
    }

    @Override
    public IDataService get(String id) {
        return services.get(id);
    }

    /**
     * A data service reads one table of a registered data source: both must exist.
     */
    @Override
    public void register(IDataService dataService) {
        if (dataService.getBean() == null || dataService.getId() == null) {
            throw new ZKException("数据服务信息为空");
        }
        IDataSourceInService source = client.getDataSourcesManager().get(dataService.getBean().getDataSourceId());
        if (source == null) {
            throw new ZKException("数据源" + dataService.getBean().getDataSourceId() + "不存在");
        }
        if (source.getBean() instanceof IDataSource
                && ((IDataSource) source.getBean()).getTable(dataService.getBean().getTableName()) == null) {
            throw new ZKException("表" + dataService.getBean().getTableName() + "不存在");
        }
        if (services.putIfAbsent(dataService.getId(), dataService) != null) {
            throw new ZKException("数据服务" + dataService.getId() + "已经存在");
        }
    }

    @Override
    public void unRegister(String id) {
        if (services.remove(id) == null) {
            throw new ZKException("数据服务" + id + "不存在");
        }
    }
}
