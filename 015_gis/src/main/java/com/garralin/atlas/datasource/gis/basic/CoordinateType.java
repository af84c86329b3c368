/*
 * Lists the coordinate layouts a geometry can carry, each tagged with an integer code that
 * getByValue looks up.
 */
package com.garralin.atlas.datasource.gis.basic;

/**
 * 几何数据坐标类型
 *
 */
public enum CoordinateType {
    /// <summary>
    /// 2D。
    /// </summary>
    XY(2),

    /// <summary>
    /// 3D。
    /// </summary>
    Z(3),

    /// <summary>
    /// M值。
    /// </summary>
    M(25),

    /// <summary>
    /// 3D;M值。
    /// </summary>
    ZM(4);

    private int value = 2;

    CoordinateType(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return value;
    }

    /**
     * Scans every constant for a matching code; an unmatched code, such as 0, falls back to XY
     * instead of null.
     */
    public static CoordinateType getByValue(int value) {
        CoordinateType[] result = CoordinateType.values();
        for (CoordinateType typeEnum : result) {
            if (typeEnum.value == value) {
                return typeEnum;
            }
        }
        return CoordinateType.XY;
    }

}
