/*
 * Vector feature kinds, each paired with an integer code that can be turned back into the enum.
 */
package com.garralin.atlas.datasource.gis.vector;

/**
 * 矢量要素类类型枚举
 */
public enum FeatureType {
    /**
     * 未知类型
     */
    Unknown(-1),
    /**
     * 点要素类型
     */
    Point(0),
    /**
     * 线要素类型
     */
    Polyline(1),
    /**
     * 面要素类型
     */
    Polygon(2);

    private int value;

    FeatureType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Scans values() in order. A code with no match, for example 7, returns Unknown instead of
     * throwing.
     */
    public static FeatureType getByValue(int value) {
        for (FeatureType typeEnum : FeatureType.values()) {
            if (typeEnum.value == value) {
                return typeEnum;
            }
        }

        return Unknown;
    }
}
