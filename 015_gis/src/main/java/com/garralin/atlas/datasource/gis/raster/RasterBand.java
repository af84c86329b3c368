package com.garralin.atlas.datasource.gis.raster;

/**
 * 多波段栅格数据集中的波段
 */
public class RasterBand {
}
