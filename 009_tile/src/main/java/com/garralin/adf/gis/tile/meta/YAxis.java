/*
 * Lists the two row-numbering directions with fixed integer codes, 0 for TMS and 1 for OSM, and
 * maps a code back to its constant.
 */
package com.garralin.adf.gis.tile.meta;

import com.garralin.adf.gis.basic.IEnum;

import java.util.Arrays;

/**
 * 瓦片Y轴应用类型
 */
public enum YAxis implements IEnum {

    /**
     * 左下角为0，向上增长
     */
    TMS(0),

    /**
     * 左上角为0，向下增长
     */
    OSM(1);

    private final int value;

    YAxis(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Searches the constants in order; any code other than 0 or 1 throws RuntimeException instead
     * of returning null.
     */
    public static YAxis getByValue(int value) {
        YAxis yaxis = Arrays.stream(YAxis.values()).filter(t -> t.value == value).findFirst().orElse(null);
        if (yaxis != null)
            return yaxis;
        else
            throw new RuntimeException("参数有误");
    }
}
