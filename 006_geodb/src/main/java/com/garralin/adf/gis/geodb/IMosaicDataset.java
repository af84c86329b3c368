package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.raster.IRasterDataset;

/**
 * 镶嵌数据集
 */
public interface IMosaicDataset extends IGeoDataset, IRasterDataset {
    /**
     * 获取空间参考系
     * @return 空间参考系
     */
    public ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 获取目录图层
     * @return 目录图层
     */
    public IFeatureClass getCatalog();

    /**
     * 获取边框图层
     * @return 边框图层
     */
    public IFeatureClass getBoundary();

    /**
     * 获取数据集范围
     * @return 数据集范围范围[minx,miny,maxx,maxy]
     */
    public IEnvelope getExtent();

    /**
     * 更新数据集范围
     * @return 数据集范围范围[minx,miny,maxx,maxy]
     */
    public IEnvelope updateExtent();

    /**
     * 更改数据集范围
     * @param newExtent 数据集范围[minx,miny,maxx,maxy]
     * @return 成功返回true，否则返回false
     */
    public boolean changeExtent(IEnvelope newExtent);

    /**
     * 添加栅格
     * @param path 栅格路径
     * @param isPyramid 是否创建金字塔
     * @return 成功返回true，否则返回false
     */
    public boolean addRaster(String path,boolean isPyramid);

    /**
     * 添加栅格
     * @param raster 栅格数据
     * @param isPyramid 是否创建金字塔
     * @return 成功返回true，否则返回false
     */
    public boolean addRaster(IRasterDataset raster,boolean isPyramid);

    /**
     * 重新计算影像分辨率
     * @return 成功返回true，否则返回false
     */
    public boolean calculateCellSizeRanges();
}
