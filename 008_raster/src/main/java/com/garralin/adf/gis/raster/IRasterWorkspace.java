/*
 * Opens or creates raster datasets within a workspace identified by a path.
 */
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.raster.info.RasterInfo;

public interface IRasterWorkspace {
    String getPath();
    IRasterDataset openRasterDataset(String fullRasterFile);
    IRasterDataset createRasterDataset(RasterInfo rasterInfo);
}
