/*
 * Attribute field kinds, each paired with an integer code from 0 to 14 in declaration order.
 * getByValue turns a code back into the enum.
 */
package com.garralin.atlas.datasource.gis.vector;

/**
 * 字段类型枚举
 */
public enum FieldType {
    /**
     * 未知类型
     */
    Unknown(0),
    /**
     * 布尔型
     */
    Boolean(1),
    /**
     * 短整型
     */
    Short(2),
    /**
     * 整型
     */
    Int(3),
    /**
     * 长整型
     */
    Long(4),
    /**
     * 单精度浮点型
     */
    Float(5),
    /**
     * 双精度浮点型
     */
    Double(6),
    /**
     * 字符串型
     */
    String(7),
    /**
     * 日期型
     */
    DateTime(8),
    /**
     * 二进制大对象类型
     */
    Blob(9),
    /**
     * 文本字段
     */
    Text(10),
    /**
     * bigdecimal
     */
    Decimal(11),

    /**
     * oid字段
     */
    OID(12),

    /**
     * 空间字段
     */
    Geometry(13),

    /**
     * guid字段
     */
    Guid(14);


    /**
     * Code returned by getValue and matched by getByValue.
     */
    private int value;

    FieldType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Unknown owns code 0, so getByValue(0) and an unmatched code such as 15 or -1 both return
     * Unknown.
     */
    public static FieldType getByValue(int value) {
        for (FieldType typeEnum : FieldType.values()) {
            if (typeEnum.value == value) {
                return typeEnum;
            }
        }

        return Unknown;
    }
}
