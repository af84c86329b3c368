/*
 * Map-engine task that registers a data service, first registering its database source if the
 * engine does not yet have one under that id. Rollback unregisters only the data service, so a
 * data source added in start stays registered.
 */
package com.garralin.atlas.map.data.service.impl;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.task.BaseMapserverTask;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.data.dto.TbDataServiceEntity;
import com.garralin.atlas.map.data.utils.DataServiceBeanUtils;
import com.garralin.atlas.map.datasource.bean.DataSourceType;
import com.garralin.atlas.map.datasource.dto.TbdsDatastore;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveData2MapserverTask implements BaseMapserverTask {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private MapServerClient msClient;

    private TbDataServiceEntity dService;

    private TbdsDatastore dsDatastore;

    /**
     * Prefix for the data source display name, which gets the current epoch milliseconds appended;
     * at 1000 ms it would be ATLAS_MAP_1000.
     */
    private final String DataSourcePrefix = "ATLAS_MAP_";

    public SaveData2MapserverTask(MapServerClient msClient, TbDataServiceEntity dService, TbdsDatastore dsDatastore) {
        this.msClient = msClient;
        this.dService = dService;
        this.dsDatastore = dsDatastore;
    }

    @Override
    public void start() {
        Client client = msClient.getClient();
        IDataServiceManager manager = client.getDataServiceManager();

        // Converts the entity into the engine's service bean before any registration, so a
        // conversion error stops the task before the data source is touched.
        final IDataService ds = IDataService.create(client, DataServiceBeanUtils.convert(dService));

        // 注意，现阶段的数据服务只支持单数据源
        String datasourceId = dService.getDataSourceId();
        IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();

        // The check uses the data service's source id, while the new source takes the datastore
        // key as its id. registryService sets both to the same constant, which lets the service
        // find the source.
        if (dataSourcesManager.get(datasourceId) == null) {
            DbDataSource source = new DbDataSource(dsDatastore.getKey(), dsDatastore.getUrl(), dsDatastore.getUser(),
                    dsDatastore.getPassword(), DataSourceType.getType(dsDatastore.getDatasourcetype()));
            IDataSourceInService service = IDataSourceInService.create(msClient.getClient(), source.getId(),
                    DataSourcePrefix + System.currentTimeMillis(), source);
            // A failed source registration is rethrown as BusinessException, so the data service
            // is never registered against a missing source.
            try {
                dataSourcesManager.register(service);
            } catch (Exception e) {
                logger.error("注册数据源失败：", e);
                throw new BusinessException("注册数据源出错, " + e.getMessage());
            }
        }

        try {
            manager.register(ds);
        } catch (Exception e) {
            logger.error("注册数据服务失败：", e);
            throw new BusinessException("引擎错误：" + e.getMessage());
        }

    }

    /**
     * Unregisters by the data service id. A failure is only logged as a warning, so the rollback
     * itself never throws.
     */
    @Override
    public void rollback() {
        Client client = msClient.getClient();
        IDataServiceManager manager = client.getDataServiceManager();

        try {
            manager.unRegister(dService.getId());
        } catch (Exception e) {
            logger.warn("回滚失败", e);
        }
    }
}
