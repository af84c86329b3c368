/*
 * Lists the geographic, projected and unknown coordinate system kinds, each with a fixed integer
 * code read through getValue.
 */
package com.garralin.atlas.datasource.gis.basic;

/**
 * GIS 空间参考系统类型
 */
public enum SpatialReferenceSystemType {
    /**
     * 地理坐标系统
     */
    Geographic(0),
    /**
     * 投影坐标系统
     */
    Projected(1),
    /**
     * 未知/不支持的坐标系统
     */
    Unknown(99);

    private int value;

    SpatialReferenceSystemType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
