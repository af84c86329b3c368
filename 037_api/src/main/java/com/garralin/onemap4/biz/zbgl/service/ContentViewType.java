/*
 * Each constant pairs a code sent to clients with a display name, and a flag saying whether it
 * applies to project content. list turns the constants into {code, name} maps in declaration
 * order.
 */
package com.garralin.onemap4.biz.zbgl.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ways an indicator's content is viewed; the project (xm) content is viewed as a table or downloaded as Excel.
 */
public enum ContentViewType {

    TABLE("table", "表格", true),
    CHART("chart", "统计图", false),
    MAP("map", "地图", false),
    EXCEL("excel", "Excel下载", true);

    private final String code;
    private final String name;
    private final boolean forXM;

    ContentViewType(String code, String name, boolean forXM) {
        this.code = code;
        this.name = name;
        this.forXM = forXM;
    }

    public static List<Map<String, String>> list(boolean xmOnly) {
        List<Map<String, String>> list = new ArrayList<>();
        for (ContentViewType type : values()) {
            // With xmOnly true only TABLE and EXCEL pass. With false, all four are listed.
            if (!xmOnly || type.forXM) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("code", type.code);
                item.put("name", type.name);
                list.add(item);
            }
        }
        return list;
    }
}
