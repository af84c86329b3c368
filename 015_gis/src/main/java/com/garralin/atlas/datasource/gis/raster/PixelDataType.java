/*
 * Lists raster pixel types, each tied to a fixed integer code from 0 to 15, and maps codes back to
 * constants by a linear scan.
 */
package com.garralin.atlas.datasource.gis.raster;

public enum PixelDataType {

    /**
     * 未知类型
     */
    Unknown (0),

    /**
     * 1bit
     */
    Bit (1),

    /**
     * 2bit
     */
    Bit2 (2),

    /**
      * 4bit
    */
    Bit4 (3),

    /**
      * 一个字节
      */
    Byte (4),

    /**
      * 无符号16位整型
      */
    UInt16 (5),

    /**
      * 16位整型
      */
    Int16 (6),

    /**
      *  无符号32位整型
      */
    UInt32 (7),

    /**
      * 32位整型
      */
    Int32 (8),

    /**
      * 32位浮点型
      */
    Float32 (9),

    /**
      * 64位双精度浮点型
      */
    Float64 (10),

    /**
      * 16位复数
      */
    CInt16 (11),

    /**
      * 32位复数
      */
    CInt32 (12),

    /**
      * 32位复杂浮点型
      */
    CFloat32 (13),

    /**
      * 64位复杂双精度浮点型
      */
    CFloat64 (14),

    /**
      * 数据类型的总数
      */
    TypeCount (15);

    /**
     * Codes are unique, so getByValue(getValue()) returns the same constant.
     */
    private int value;

    PixelDataType(int value){
        this.value = value;
    }

    public final int getValue(){
        return this.value;
    }

    /**
     * Compares each constant's code in declaration order; any code outside 0 to 15, such as 16 or
     * -1, falls through to Unknown rather than null.
     */
    public static PixelDataType getByValue(int Value)
    {
        for (PixelDataType typeEnum : PixelDataType.values())
        {
            if (typeEnum.value == Value)
            {
                return typeEnum;
            }
        }
        return Unknown;
    }
}
