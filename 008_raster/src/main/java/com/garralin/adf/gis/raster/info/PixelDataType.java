package com.garralin.adf.gis.raster.info;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 栅格像素数据类型
 *
 */
public enum PixelDataType implements IEnum {
    Unknown(0), //未知
    Bit(1), //1位单通道
    Bit2(2), //2位单通道
    Bit4(3), //4位单通道
    Byte(4), //单字节
    UInt16(5), //无符号16位整形
    Int16(6), //有符号16位整形
    UInt32(7), //无符号32位整形
    Int32(8), //有符号32位整形
    Float32(9), //32位浮点数
    Float64(10), //64位浮点数
    CInt16(11), //复数16位整形
    CInt32(12), //复数32位整形
    CFloat32(13), //复数32位浮点数
    CFloat64(14), //复数64位浮点数
    /**
     * Its value 15 equals the count of real codes 0 to 14; it marks the end of the range, not a
     * pixel type.
     */
    TypeCount(15); //最大类型个数 仅用于表示存在的类型数目 不用于实际使用

    private final int value;

    PixelDataType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static PixelDataType getByValue(Integer value) {
        // Any code with no matching constant maps to Unknown instead of failing, so callers never
        // get an empty result.
        return IEnum.getByValue(PixelDataType.class, value).orElse(Unknown);
    }
}
