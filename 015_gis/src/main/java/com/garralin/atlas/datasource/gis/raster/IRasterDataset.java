package com.garralin.atlas.datasource.gis.raster;

/**
 * 栅格数据集接口，如存储在文件夹、DB中的栅格数据集
 */
public interface IRasterDataset {
}
