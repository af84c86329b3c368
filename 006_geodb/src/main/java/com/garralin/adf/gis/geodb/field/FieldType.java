/*
 * Column type codes. Each constant carries a fixed integer, and getByValue maps an integer back to
 * its constant, falling back to Unknown when none matches. The codes are not contiguous.
 */
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.IEnum;

public enum FieldType implements IEnum {

    Unknown(0),
    Boolean(1),
    Byte(2),
    DateTime(3),
    Decimal(4),
    Double(5),
    Short(6),
    Int(7),
    Long(8),
    Float(9),
    String(10),
    Blob(11),
    Text(12),
    Shape(14),
    OID(0x1001);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static FieldType getByValue(Integer value) {
        return IEnum.getByValue(FieldType.class, value).orElse(FieldType.Unknown);
    }
}
