package com.garralin.atlas.datasource.gis.basic;

/**
 * 几何数据类型
 */
public enum GeometryType {
    /// <summary>
    /// 未定义
    /// </summary>
    Unknown(0),

    /// <summary>
    /// 点
    /// </summary>
    Point(1),

    /// <summary>
    /// 多点
    /// </summary>
    MultiPoint(2),

    /// <summary>
    /// 线
    /// </summary>
    LineString(3),

    /// <summary>
    /// 多线
    /// </summary>
    Polyline(4),

    /// <summary>
    /// 线环
    /// </summary>
    LinearRing(5),

    /// <summary>
    /// 面
    /// </summary>
    Polygon(6),

    /// <summary>
    /// 多面
    /// </summary>
    MultiPolygon(7),

    /// <summary>
    /// 矩形
    /// </summary>
    Envelope(8),

    /**
     * The extra semicolon on the next line is an empty statement and does nothing.
     */
    Cube(9);
    ;

    private int value;

    GeometryType(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return value;
    }

    /**
     * An unmatched value returns Unknown. These values are not OGR type codes.
     */
    public static GeometryType getByValue(int value) {
        GeometryType[] result = GeometryType.values();
        for (GeometryType typeEnum : result) {
            if (typeEnum.value == value) {
                return typeEnum;
            }
        }
        return GeometryType.Unknown;
    }
}
