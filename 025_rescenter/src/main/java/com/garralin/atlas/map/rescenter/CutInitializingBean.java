/*
 * Runs once at Spring startup, after the autowired fields are injected. It first builds the
 * catalog first-child lookup by constructing CatalogConfig, which fills a static map as a side
 * effect. It then makes sure the tile MongoDB data source exists in the map server engine's data
 * source manager, registering it from TileMongoDBConfig's id, name and URI when it is absent.
 * Anything that calls CatalogConfig.getCatalogFirstNode depends on this bean having run first.
 */
package com.garralin.atlas.map.rescenter;

import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.config.TileMongoDBConfig;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.rescenter.config.CatalogConfig;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.northpool.resources.datasource.MongodbDataSource;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.manager.data_sources.IDataSourcesManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CutInitializingBean implements InitializingBean {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private static Boolean autoRegisterBean = false;

    @Autowired
    private TileMongoDBConfig tileMongoDBConfig;

    @Autowired
    private MapServerClient msClient;

    @Autowired
    ProjectConfig projectConfig;

    @Autowired
    TbresCatalogNodeDao catalogNodeDao;

    @Autowired
    TbresCustomCatalogNodeDao customCatalogNodeDao;

    /**
     * 加载
     * @throws Exception
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // 初始化每个节点的第一个子节点
        new CatalogConfig(projectConfig, catalogNodeDao, customCatalogNodeDao);
        // 切片库不在引擎中时注册（切片任务把瓦片写入该数据源）
        IDataSourcesManager dataSourcesManager = msClient.getClient().getDataSourcesManager();
        String tileDbId = tileMongoDBConfig.getDataSourceId();
        // Registration happens only when a lookup by this id returns null, so an engine that
        // already has the data source keeps its existing entry across restarts.
        if (dataSourcesManager.get(tileDbId) == null) {
            dataSourcesManager.register(IDataSourceInService.create(msClient.getClient(), tileDbId, tileMongoDBConfig.getName(),
                    new MongodbDataSource(tileDbId, tileMongoDBConfig.getUri())));
        }
    }
}
