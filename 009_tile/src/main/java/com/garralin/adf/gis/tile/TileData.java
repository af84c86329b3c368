package com.garralin.adf.gis.tile;

import lombok.Data;

/**
 * 瓦片数据
 */
@Data
public class TileData {
    /**
     * 瓦片层级
     */
    private int level;
    /**
     * 瓦片行号
     */
    private int row;
    /**
     * 瓦片列号
     */
    private int col;
    /**
     * 瓦片格式（如png、jpg）
     */
    private String format;
    /**
     * 瓦片内容
     */
    private byte[] data;
}
