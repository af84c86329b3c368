/*
 * Kind of a spatial reference; SpatialReferenceSystem sets Geographic or Projected from GDAL and
 * otherwise keeps Unknown.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 空间参考类型
 *
 */
public enum SpatialReferenceSystemType implements IEnum {
    Geographic(0),
    Projected(1),
    Unknown(99);

    private final int value;

    SpatialReferenceSystemType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
