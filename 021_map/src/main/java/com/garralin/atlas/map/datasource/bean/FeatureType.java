/*
 * Geometry kinds with codes: unknown is -1, then point, line, polygon and annotation are 0 to 3.
 */
package com.garralin.atlas.map.datasource.bean;

/***
 * 数据 几何类型 枚举
 */
public enum FeatureType {
    未知(-1),
    点(0),
    线(1),
    面(2),
    注记(3);

    private int code;

    public int getCode() {
        return code;
    }

    FeatureType(int code) {
        this.code = code;
    }
}
