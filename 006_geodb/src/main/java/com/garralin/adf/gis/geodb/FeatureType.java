/*
 * Maps feature geometry kinds to integer codes and back; Unknown carries -1.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 要素类型
 */
public enum FeatureType implements IEnum {
    /**
     * 未知类型
     */
    Unknown(-1),
    /**
     * 点数据
     */
    Point(0),
    /**
     * 线数据
     */
    Polyline(1),
    /**
     * 面数据
     */
    Polygon(2);

    private final int value;

    FeatureType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Looks the code up through IEnum.getByValue and falls back to Unknown when no constant
     * matches, for example 5 or null.
     */
    public static FeatureType getByValue(Integer value) {
        return IEnum.getByValue(FeatureType.class,value).orElse(Unknown);
    }
}
