/*
 * Coordinate dimension kinds, each with an integer code; getByValue turns a code back into its
 * constant and falls back to XY when no constant matches.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.IEnum;

public enum CoordinateType implements IEnum {
    XY(2),  // 2
    Z(3),  // 3
    M(25),
    ZM(4); // 4

    private int value = 2;
    CoordinateType(int value)
    {
        this.value=value;
    }
    @Override
    public int getValue()
    {
        return this.value;
    }

    public static CoordinateType getByValue(Integer dim) {
        return IEnum.getByValue(CoordinateType.class, dim).orElse(CoordinateType.XY);
    }
}
