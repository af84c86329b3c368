/*
 * Builds nested trees from a flat list of node maps that carry "id", "pid", "name" and "resnum"
 * keys. getTreeList takes the nodes whose pid equals topId as roots, and getSubList recursively
 * attaches each node's children under "children" while appending the resource count to "name". The
 * maps are changed in place, so each node appears once in the result, as the same object that sits
 * in the input list. getTopId walks up the pid links, and getTreeListByNode uses it to rebuild the
 * tree around one node. The other getSubList and getSub gather every descendant of the given ids
 * into a flat list.
 */
package com.garralin.atlas.map.rescenter.rescatalog.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TreeUtils {

    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList) {
        // Keeps empty "children" lists on leaves.
        return getTreeList(topId, entityList, true);
    }

    public static List<Map<String, Object>> getTreeList(String topId, List<Map<String, Object>> entityList, boolean showNullChild) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            // topId must not be null; entries with a null pid never match.
            if (topId.equals(parentId)) {
                resultList.add(entity);
            }
        }
        for (Map<String, Object> entity : resultList) {

            Integer level = (Integer) entity.get("level");
            String name = (String) entity.get("name");
            Integer resNum = (Integer) entity.get("resnum");

            // "Roads" with resnum 3 becomes "Roads  (3)", and a missing count gives "(null)".
            // Because the map itself is changed, building a second tree from the same list appends
            // again: "Roads  (3)  (3)".
            String newName = name + "  (" + resNum + ")";

            entity.put("name",newName);

            List<Map<String, Object>> children = getSubList((String) entity.get("id"), entityList, showNullChild);
            // With showNullChild false, leaves get no "children" key at all.
            if (children.isEmpty() && !showNullChild) {
                continue;
            }
            entity.put("children", children);
        }
        return resultList;
    }

    /**
     * 获取子数据
     * @param id 父级id
     * @param entityList 所有数据
     * @return List
     */
    public static List<Map<String, Object>> getSubList(String id, List<Map<String, Object>> entityList,boolean showNullChild) {
        List<Map<String, Object>> childList = new ArrayList<>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            if (id.equals(parentId)) {
                childList.add(entity);
            }
        }
        //判断是否有子节点
        if (childList.size()>0) {
            for (Map<String, Object> entity : childList) {
                Integer level = (Integer) entity.get("level");
                String name = (String) entity.get("name");
                Integer resNum = (Integer) entity.get("resnum");

                String newName = name + "  (" + resNum + ")";

                entity.put("name",newName);

                // Recursion follows the pid links, so they must form no cycle, or the recursion
                // never ends.
                List<Map<String, Object>> children = getSubList((String) entity.get("id"), entityList,showNullChild);
                if (children.isEmpty()&&!showNullChild) {
                    continue;
                }
                entity.put("children", children);
            }
        }
        return childList;
    }


    /**
     * Each id's direct children are added first, then each child's subtree: if A has B and C, and
     * B has D, ids [A] give [B, C, D]. The given ids are not included, and overlapping ids add
     * nodes twice.
     */
    public static List<Map<String, Object>> getSubList(List<String> ids, List<Map<String, Object>> entityList) {
        List<Map<String, Object>> subList = new ArrayList<>();
        for (String id : ids) {
            getSub(id, entityList, subList);
        }
        return subList;
    }

    private static void getSub(String id, List<Map<String, Object>> entityList, List<Map<String, Object>> subList) {
        List<Map<String, Object>> childList = new ArrayList<>();
        for (Map<String, Object> entity : entityList) {
            String parentId = (String) entity.get("pid");
            if (id.equals(parentId)) {
                childList.add(entity);
                subList.add(entity);
            }
        }
        //判断是否有子节点
        if (childList.size()>0) {
            for (Map<String, Object> entity : childList) {
                getSub((String) entity.get("id"), entityList, subList);
            }
        }
    }

    /**
     * 根据节点获取所属树
     * @param nodeList 所有节点
     * @param nodeId 节点id
     * @return List 树
     */
    public static List<Map<String,Object>> getTreeListByNode(List<Map<String,Object>> nodeList, String nodeId) {
        // An empty top id, as from an empty list, gives null rather than an empty tree.
        String topId = getTopId(nodeList, nodeId);
        if(StringUtils.isEmpty(topId)) {
            return null;
        }
        // Every root that shares that top id is returned, not only the branch holding nodeId.
        return getTreeList(topId,nodeList, false);
    }

    /**
     * 获取节点的顶级id
     * @param nodeList 所有节点
     * @param nodeId 节点id
     * @return String 顶级节点id
     */
    public static String getTopId(List<Map<String,Object>> nodeList,String nodeId) {
        // The method finds the node whose id equals nodeId and recurses with its pid. When no node
        // matches, the last iteration returns nodeId, which is the pid above the topmost ancestor.
        // With A (pid "0") and B (pid A), getTopId(B) goes to A and returns "0"; an empty list
        // returns "".
        int i=0;
        for (int j = 0; j < nodeList.size(); j++) {

            Map<String,Object> node = nodeList.get(j);
            if(nodeId.equals(node.get("id"))) {
                nodeId = (String) node.get("pid");
                i++;
                return getTopId(nodeList,nodeId);
            } else if(j == nodeList.size()-1&&i==0) {
                return nodeId;
            }
        }
        return "";
    }


}
