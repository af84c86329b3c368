/*
 * Numbers the spatial relations from 0 to 9 and turns a stored number back into a constant.
 */
package com.garralin.adf.gis.geodb.filter;

import com.garralin.adf.gis.basic.IEnum;

public enum SpatialRelationType implements IEnum {

    Unknown(0),
    Equals(1),
    Intersects(2),
    Contains(3),
    Crosses(4),
    Disjoint(5),
    Overlaps(6),
    Touches(7),
    Within(8),
    EnvelopeIntersects(9);

    SpatialRelationType(int value) {
        this.value = value;
    }

    private final int value;

    public int getValue() {
        return value;
    }

    public static SpatialRelationType getByValue(Integer value) {
        // When the IEnum lookup finds no constant, the result is Unknown rather than an empty
        // value.
        return IEnum.getByValue(SpatialRelationType.class, value).orElse(SpatialRelationType.Unknown);
    }
}
