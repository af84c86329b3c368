/*
 * Holds a static registry that maps a group name to a list of query-item metadata. The static
 * initializer fills it once, splitting one long string on the "、" separator into the analysis
 * types for a single tag per group. Both lookup methods rebuild a tag-keyed map from the whole
 * registry on every call, then return the entry for the given tag, or null when no item carries
 * it.
 */
package com.garralin.atlas.gtdcy.constant;

import com.garralin.atlas.gtdcy.data.QueryItemMeta;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudQueryGroups {

    /**
     * The map is a public, mutable HashMap, so its iteration order is unspecified. If two groups
     * ever held the same tag, each lookup would keep whichever item it visited last.
     */
    public static final Map<String, List<QueryItemMeta>> groups = new HashMap<>();

    static {
        groups.put("基础查询", Lists.newArrayList(
                new QueryItemMeta("基础查询", Arrays.asList(
                        "三区三线基本农田耕地保护、规划分析、三调城镇村等用地分析、基础地类分析、长株潭生态绿心管控分析、坐落单位分析".split("、")
                ))
        ));
        // Here the group key "时序影像" differs from the item tag "时序查询". So getGroupNameByTag("时序查询")
        // returns "时序影像", while the tag "基础查询" maps back to a group of the same name.
        groups.put("时序影像", Lists.newArrayList(
                new QueryItemMeta("时序查询", Arrays.asList(
                        "遥感影像分析_20171231、遥感影像分析_20121231、遥感影像分析_20091231、遥感影像分析_20101231、遥感影像分析_20091230、遥感影像分析_20141231、遥感影像分析_20201231、遥感影像分析_20161231、遥感影像分析_20181231、遥感影像分析_20220630、遥感影像分析_20111231、遥感影像分析_20221231、遥感影像分析_20211231、遥感影像分析_20131231、遥感影像分析_20151231、遥感影像分析_20191231、遥感影像分析_20041231".split("、")
                ))
        ));
        groups.put("高级查询", Lists.newArrayList(
                new QueryItemMeta("高级查询", Arrays.asList(
                        "自然保护地(地方报备)分析、三调单独图层分析、国情自然保护区分析、自然保护区分析、耕地等别分析、三调耕地坡度分析、城乡规划分析、审批备案分析、建设用地规模边界分析".split("、")
                ))
        ));
    }

    /**
     * Returns the tag's analysis types joined back with "、", which reproduces the string the list
     * was split from. An unknown tag gives null.
     */
    public static String getAnalyzetypeByTag(String tag) {
        Map<String, String> groupMap = new HashMap<>();
        for(List<QueryItemMeta> group : groups.values()) {
            for (QueryItemMeta meta: group) {
                groupMap.put(meta.getTag(), String.join("、", meta.getAnalyzetype()));
            }
        }
        return groupMap.get(tag);
    }

    /**
     * Walks every group key and files each of its items' tags under that key. The result is the
     * group that owns the tag, or null.
     */
    public static String getGroupNameByTag(String tag) {
        Map<String, String> groupMap = new HashMap<>();
        for(String group : groups.keySet()) {
            for (QueryItemMeta meta: groups.get(group)) {
                groupMap.put(meta.getTag(), group);
            }
        }
        return groupMap.get(tag);
    }

}
