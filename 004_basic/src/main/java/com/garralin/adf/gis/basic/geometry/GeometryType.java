/*
 * Geometry kinds with integer codes; getByValue resolves a code to its constant and returns
 * Unknown when no constant carries that code.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 几何类型
 *
 */
public enum GeometryType implements IEnum {
    Unknown(0), // 未知
    Point(1), // 点
    MultiPoint(2), // 多点
    LineString(3), // 线
    Polyline(4), // 多线
    LinearRing(5), // 线环
    Polygon(6), // 面,含内环
    MultiPolygon(7), // 多面
    Envelope(8), // 矩形
    Cube(9),
    GeometryCollection(20); // 集合

    private final int value;

    GeometryType(int value)
    {
        this.value=value;
    }
    @Override
    public int getValue()
    {
        return value;
    }

    public static GeometryType getByValue(Integer type) {
        return IEnum.getByValue(GeometryType.class, type).orElse(GeometryType.Unknown);
    }
}
