/*
 * Builds a static map from predefined top-level catalog names to the first custom catalog node
 * under each. The constructor stores the project config and both DAOs, then calls init at once.
 * init reads the catalog nodes under the configured default root and, for each, the custom nodes
 * under it. getCatalogFirstNode reads that shared map, so a CatalogConfig must have been
 * constructed before it is called.
 */
package com.garralin.atlas.map.rescenter.config;

import com.garralin.atlas.map.base.config.ProjectConfig;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.dao.TbresCustomCatalogNodeDao;
import com.garralin.atlas.map.dto.TbresCustomCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取资源中心目录节点配置内容
 *
 */
public class CatalogConfig {

    ProjectConfig projectConfig;

    TbresCatalogNodeDao catalogNodeDao;

    TbresCustomCatalogNodeDao customCatalogNodeDao;

    //目录节点第一个子节点Map，目录节点名-第一个子节点
    private static Map<NodeNames, TbresCustomCatalogNode> catalogFirstNodeMap;

    /**
     * 一些节点的名称
     */
    public enum NodeNames {
        数据,
        服务,
        地图,
        场景,
        模型,
        其他
    }

    /**
     * 初始化
     *
     * @param projectConfig
     * @param catalogNodeDao
     */
    public CatalogConfig(ProjectConfig projectConfig, TbresCatalogNodeDao
            catalogNodeDao, TbresCustomCatalogNodeDao customCatalogNodeDao) {
        this.catalogNodeDao = catalogNodeDao;
        this.projectConfig = projectConfig;
        this.customCatalogNodeDao = customCatalogNodeDao;
        init();
    }

    /**
     * 目录节点第一个子节点map
     */
    public void init() {
        // Filter selecting catalog nodes whose pid equals the configured default root id.
        String filter = "Q_pid_S_EQ=" + projectConfig.getDefaultCatalogRoot();
        List<TbresCatalogNode> catalogNodeList = catalogNodeDao.findAll(new QuerySpecification(filter));
        // Each init replaces the whole static map, so a later construction drops entries built by
        // an earlier one.
        catalogFirstNodeMap = new HashMap<>();
        for (TbresCatalogNode catalogNode : catalogNodeList) {
            filter = "Q_pid_S_EQ=" + catalogNode.getId();
            List<TbresCustomCatalogNode> children = customCatalogNodeDao.findAll(new QuerySpecification(filter));
            // A catalog node with no custom children gets no entry, and the getter returns null
            // for its name.
            if (children.isEmpty()) {
                continue;
            } else {
                try {
                    // valueOf needs an exact match with a constant name: a node named 地图 maps to
                    // NodeNames.地图, while any other name throws and is skipped. The first child is
                    // whatever the DAO returns first, and a later node with the same name
                    // overwrites an earlier entry.
                    catalogFirstNodeMap.put(NodeNames.valueOf(catalogNode.getName()), children.get(0));
                } catch (IllegalArgumentException e) {
                    // 非预定义的节点名称，不放入map
                }
            }
        }
    }

    /**
     * Returns null for names that received no entry during init.
     */
    public static TbresCustomCatalogNode getCatalogFirstNode(NodeNames nodeName) {
        return catalogFirstNodeMap.get(nodeName);
    }
}
