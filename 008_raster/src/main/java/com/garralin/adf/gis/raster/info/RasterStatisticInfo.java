/*
 * Holds raster min, max, mean and standard deviation as primitive doubles, so unset fields read as
 * 0.0; toString joins them into one line.
 */
package com.garralin.adf.gis.raster.info;

import lombok.Data;

/**
 * 栅格统计信息
 *
 */
@Data
public class RasterStatisticInfo {
    private double minValue;
    private double maxValue;
    /**
     * 均值
     */
    private double meanValue;
    /**
     * 标准差
     */
    private double deviationValue;

    @Override
    public String toString() {
        // Each %s prints a double through String.valueOf, so an unset statistic shows as 0.0.
        return String.format("minValue:%s,maxValue:%s,meanValue:%s,deviationValue:%s", minValue, maxValue,
                meanValue, deviationValue);
    }
}
