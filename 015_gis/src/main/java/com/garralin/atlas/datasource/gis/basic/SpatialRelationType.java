package com.garralin.atlas.datasource.gis.basic;

/**
 * 空间查询关系类型
 */
public enum SpatialRelationType {
    /**
     * 未知/不支持。
     */
    Unknown(0),
    /**
     * A being equal to B
     */
    Equals(1),
    /**
     * A intersects B
     */
    Intersects(2),
    /**
     * A contains B
     */
    Contains(3),
    /**
     * A crosses B
     */
    Crosses(4),
    /**
     * A is disjoint with B
     */
    Disjoint(5),
    /**
     * A overlaps B
     */
    Overlaps(6),
    /**
     * A touches B
     */
    Touches(7),
    /**
     * A is within B
     */
    Within(8),
    /**
     * A's Envelope instersection B
     */
    EnvelopeIntersects(9);


    /**
     * Codes 0 to 9 match declaration order, and getByValue relies on them being unique.
     */
    private int value;

    SpatialRelationType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * 根据值查找枚举对象
     */
    public static SpatialRelationType getByValue(int value) {
        // Linear scan; any code not listed, for example 42, maps to Unknown rather than throwing.
        for (SpatialRelationType typeEnum : SpatialRelationType.values()) {
            if (typeEnum.value == value) {
                return typeEnum;
            }
        }

        return SpatialRelationType.Unknown;
    }
}
