/*
 * Contract for one open raster: its names, a metadata snapshot, the underlying GDAL handle, and
 * operations for statistics, nodata, copying and closing that handle.
 */
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.raster.info.RasterInfo;

import org.gdal.gdal.Dataset;

public interface IRasterDataset {
    String getName();

    String getFullName();

    RasterInfo getRasterInfo();

    Dataset getRaster();

    //关闭栅格
    void closeRaster();

    //计算统计信息，skipIfExists:如果已经存在则跳过计算
    boolean calculateStatisticInfo(boolean skipIfExists);

    //定义栅格的nodata
    boolean defineNoDataValue(Double dNoDataValue);

    //另存为新的栅格文件
    boolean saveAs(String newRasterFile);
}
