/*
 * Lists the kinds of tile a dataset can hold, each with a Chinese description and an integer code
 * (0, 1, 2 or 4) exposed through IEnum, and maps a stored code back to its constant.
 */
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 瓦片类型枚举类
 *
 */
public enum TileType implements IEnum {

    /**
     * 未知类型
     */
    Unknown("未知类型", 0),

    /**
     * 栅格瓦片
     */
    RasterTile("栅格瓦片", 1),

    /**
     * 三维地形瓦片
     */
    TerrainTile("三维地形瓦片", 2),

    /**
     * 三维模型瓦片
     */
    Model3DTile("三维模型瓦片", 4);

    private final String description;
    private final int value;

    TileType(String description, int value) {
        this.description = description;
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return description;
    }

    /**
     * When the IEnum lookup finds no constant for the code, the result falls back to Unknown
     * instead of null.
     */
    public static TileType getByValue(final Integer value) {
        return IEnum.getByValue(TileType.class, value).orElse(Unknown);
    }
}
