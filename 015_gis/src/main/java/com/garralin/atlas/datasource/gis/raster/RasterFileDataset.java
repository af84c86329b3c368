/*
 * Wraps a raster file as a Dataset that exposes raster metadata and refuses deletion and renaming.
 */
package com.garralin.atlas.datasource.gis.raster;

import com.garralin.atlas.datasource.gis.Dataset;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.adf.gis.raster.info.RasterInfo;

public class RasterFileDataset extends Dataset  {
    private RasterFileDataset(IWorkspace dataSource, String name, String aliasName) {
        super(dataSource, name, aliasName);
    }

    /**
     * Starts as an empty RasterInfo, so getRasterInfo never returns null.
     */
    private RasterInfo rasterInfo = new RasterInfo();

    private org.gdal.gdal.Dataset gdalDataset;

    /**
     * Always false, as are delete and alterAliasName.
     */
    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean alterAliasName(String newAliasName) {
        return false;
    }

    public RasterInfo getRasterInfo(){
        return rasterInfo;
    }
}
