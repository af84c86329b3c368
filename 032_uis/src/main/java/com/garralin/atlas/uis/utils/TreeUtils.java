/*
 * Turns a flat list of maps linked by their "id" and "pid" string fields into nested trees or flat
 * descendant lists. getTreeList picks the nodes whose pid equals a given id and has getSubList
 * recursively attach children under a "children" key, mutating the input maps in place. getSub
 * gathers every descendant into one flat list instead. getTreeListByNode climbs pid links with
 * getTopId, then builds the tree from the id it finds.
 */
package com.garralin.atlas.uis.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/***
 * 构造树结构
 */

public class TreeUtils {
    /***
     * 获取树的顶级节点信息
     * @param topId
     * @param entityList
     * @return
     */
    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList) {
        // Defaults to keeping empty "children" lists on leaves.
        return TreeUtils.getTreeList(topId, entityList, true);
    }

    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList, boolean showNullChild) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            // Example: A (pid "0") and B (pid "A") with topId "0" give [A], with A.children = [B]
            // and B.children = []. topId must be non-null.
            if (topId.equals(parentId)) {
                resultList.add(entity);
            }
        }
        for (Map<String, Object> entity : resultList) {
            List<Map<String, Object>> children = TreeUtils.getSubList((String) entity.get("id"), entityList, showNullChild);
            // With showNullChild false, a leaf gets no "children" key rather than an empty list.
            if (children.isEmpty() && !showNullChild) {
                continue;
            }
            entity.put("children", children);
        }
        return resultList;
    }

    /***
     * 获取所有的子节点列表
     * @param id
     * @param entityList
     * @param showNullChild
     * @return
     */
    public static List<Map<String, Object>> getSubList(String id, List<Map<String, Object>> entityList, boolean showNullChild) {
        List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            // Recursion follows pid links with no visited set, so the data must contain no cycle.
            if (id.equals(parentId)) {
                childList.add(entity);
            }
        }
        if (childList.size() > 0) {
            for (Map<String, Object> entity : childList) {
                List<Map<String, Object>> children = TreeUtils.getSubList((String) entity.get("id"), entityList, showNullChild);
                if (children.isEmpty() && !showNullChild) {
                    continue;
                }
                entity.put("children", children);
            }
        }
        return childList;
    }

    /***
     * 获取所有子孙节点（平铺列表）
     * @param ids
     * @param entityList
     * @return
     */
    public static List<Map<String, Object>> getSubList(List<String> ids, List<Map<String, Object>> entityList) {
        List<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
        for (String id : ids) {
            TreeUtils.getSub(id, entityList, subList);
        }
        return subList;
    }

    private static void getSub(String id, List<Map<String, Object>> entityList, List<Map<String, Object>> subList) {
        List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            if (id.equals(parentId)) {
                childList.add(entity);
                // contains compares maps by content, so a node reached from several ids is listed
                // once.
                if (!subList.contains(entity)) {
                    subList.add(entity);
                }
            }
        }
        if (childList.size() > 0) {
            for (Map<String, Object> entity : childList) {
                // All direct children of id are added before any grandchild.
                TreeUtils.getSub((String) entity.get("id"), entityList, subList);
            }
        }
        return;
    }

    /**
     * 获取指定节点所在的整棵树
     *
     * @param nodeList
     * @param nodeId
     * @return
     */
    public static List<Map<String, Object>> getTreeListByNode(
            List<Map<String, Object>> nodeList, String nodeId) {
        // Example: with A (pid "0") and B (pid "A"), getTopId for "B" gives "0", so the tree holds
        // every root whose pid is "0", not only B's.
        String topId = TreeUtils.getTopId(nodeList, nodeId);
        // getTopId gives "" for an empty list and null for a null nodeId, and both end here.
        if (StringUtils.isEmpty(topId)) {
            return null;
        }
        return TreeUtils.getTreeList(topId, nodeList, false);
    }

    /**
     * 获取树的顶结点id
     *
     * @param nodeList
     * @param nodeId
     * @return
     */
    public static String getTopId(List<Map<String, Object>> nodeList,
                                  String nodeId) {
        int i = 0;
        for (int j = 0; j < nodeList.size(); j++) {
            Map<String, Object> node = nodeList.get(j);
            // A match restarts the search from that node's pid. With no match up to the last
            // entry, the current nodeId, which no entry has as its id, is returned.
            if (nodeId != null && nodeId.equals(node.get("id"))) {
                nodeId = (String) node.get("pid");
                i++;
                return getTopId(nodeList, nodeId);
            } else {
                if (j == nodeList.size() - 1) {
                    if (i == 0) {
                        return nodeId;
                    }
                }
            }
        }
        return "";
    }


}
