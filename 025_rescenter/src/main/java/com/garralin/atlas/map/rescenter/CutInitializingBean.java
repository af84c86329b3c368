package com.garralin.atlas.map.rescenter;

import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.config.MapServerClient;
import com.garralin.atlas.map.config.TileMongoDBConfig;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.rescenter.config.CatalogConfig;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;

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
    }
}
