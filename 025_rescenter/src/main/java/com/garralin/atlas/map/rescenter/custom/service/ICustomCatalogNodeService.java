/*
 * Contract for a user's custom catalog: listing, saving from a JSON string and deleting nodes,
 * building one node's subtree or collecting service ids from a flat node list, and loading one
 * service's detail.
 */
package com.garralin.atlas.map.rescenter.custom.service;

import com.garralin.atlas.map.dto.TbCustomService;
import com.garralin.atlas.map.dto.TbresCustomCatalogNode;
import com.garralin.atlas.map.rescenter.custom.bean.CustomCatalogNodeQueryBean;

import java.util.List;

public interface ICustomCatalogNodeService {

    List<Object> list(CustomCatalogNodeQueryBean queryBean, Long userid);

    /**
     * userid is a primitive long here, so callers cannot pass null.
     */
    void deleteNode(String id, long userid);

    void save(String catalogJson, Long userid);

    /**
     * 获取当前id的树结构
     * @param id 目录id
     * @param list 所有的目录列表
     * @return
     */
    List<TbresCustomCatalogNode> getTreeList(String id, List<TbresCustomCatalogNode> list);

    /**
     * 获取目录对应的所有服务id
     * @param ids
     * @param list
     * @return
     */
    List<String> getSubList(List<String> ids, List<TbresCustomCatalogNode> list);

    TbCustomService serviceDetail(String id, Long userid);
}
