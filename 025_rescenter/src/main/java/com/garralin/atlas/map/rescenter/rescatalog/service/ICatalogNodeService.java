/*
 * Declares the operations on catalog nodes: saving and deleting nodes, changing their status,
 * order and metadata, binding resources to nodes and unbinding them, and reading nodes as lists,
 * trees, parent chains, children or per resource. Methods that write take the servlet request and
 * a user id beside the data. Node data and metadata arrive as strings, and several ids are passed
 * together as one string.
 */
package com.garralin.atlas.map.rescenter.rescatalog.service;

import com.alibaba.fastjson.JSONArray;
import com.garralin.atlas.map.rescenter.rescatalog.bean.CatalogNodeQueryBean;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresCatalogNodeResources;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ICatalogNodeService {

    void save(HttpServletRequest request,String json, Long userid) throws Exception;

    /**
     * CatalogServiceImpl.deleteCatalog calls this with ids as a JSON array string of node ids, for
     * example ["n1","n2"], so implementations see that form here.
     */
    void deleteNode(HttpServletRequest request,String ids, Long userid) throws Exception;

    List<TbresCatalogNode> getNodesByPid(String pid) throws Exception;

    Object getNodeList(CatalogNodeQueryBean bean, Long userid);

    JSONArray getNodeTree(String menuId, Integer levels, Boolean onlyUsing) throws Exception;

    JSONArray getAllNodeTree() throws Exception;

    void setStatus(HttpServletRequest request,String ids, Integer status, Long userid) throws Exception;

    void sort(HttpServletRequest request,Integer movetype, String id, Long userid) throws Exception;

    String getMeta(String catalogId) throws Exception;

    void saveMeta(HttpServletRequest request,String catalogId, String metadata, Long userid) throws Exception;

    /**
     * The msgPush flag is passed through as given; its effect on existing bindings is decided by
     * the implementation.
     */
    void bindResNode(String nodeId, String resId, String newNodeId, boolean msgPush) throws Exception;

    void unBindResNode(String resId) throws Exception;

    List<Map<String, Object>> getMoveList(String nodeId) throws Exception;

    List<Map<String,Object>> geUsingNodeTree() throws Exception;

    List<Map<String,Object>> getChildrenByNode(String nodeId,boolean isRecursion) throws Exception;

    List<String> getNodesByCatalogId(String catalogId) throws Exception;

    List<String> getUsingNodes() throws Exception;

    List<TbresCatalogNode> getParentsByNode(String nodeId) throws Exception;

    List<VTbresCatalogNodeResources> getNodesByRes(String resourceId) throws Exception;

    /**
     * This no-argument getNodeList returns rows as maps, while the bean-driven overload above
     * leaves its result type open as Object.
     */
    List<Map<String, Object>> getNodeList();

    Map<String, TbresCatalogNode> getNodeWholeNameList();
}
