/*
 * Opens raster files from disk through GDAL and wraps each opened handle in a GdalRasterDataset. A
 * static initializer registers the GDAL drivers when the class is first loaded, before any open
 * call can run.
 */
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.raster.impl.GdalRasterDataset;
import com.garralin.adf.gis.raster.info.RasterInfo;

import java.io.File;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RasterFileWorkspace implements IRasterWorkspace {
    private String path;
    private static final Logger logger = LoggerFactory.getLogger(RasterFileWorkspace.class);
    static {
        // Runs once per class load. GDAL_FILENAME_IS_UTF8 makes GDAL read file names as UTF-8,
        // which matters for non-ASCII paths. Exceptions are logged, not rethrown, so the class
        // still loads even if this setup fails.
        try{
            gdal.AllRegister();
            gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "YES");
            gdal.SetConfigOption("CPL_DEBUG", "ON");

            logger.debug("支持的栅格格式：");
            for(int i=0;i<gdal.GetDriverCount();i++){
                logger.debug(gdal.GetDriver(i).getShortName()+" "+gdal.GetDriver(i).GetDescription());
            }
            logger.info("ogr初始化完成");
        }catch (Exception e){
            logger.error("ogr初始化失败",e);
        }
    }

    public RasterFileWorkspace(String path) {
        this.path = path;
    }

    @Override
    public String getPath(){
        return this.path;
    }

    @Override
    public IRasterDataset openRasterDataset(String fullRasterFile) {
        // Opens the file read-only. A file GDAL cannot open yields null, and this method returns
        // that null to the caller instead of throwing.
        Dataset raster = gdal.Open(fullRasterFile, gdalconstConstants.GA_ReadOnly);
        if(raster!=null){
            // Only the last path component becomes the dataset name, e.g. /data/dem.tif gives
            // dem.tif; the full string is kept as the file path.
            File fullFile = new File(fullRasterFile);
            // The dataset takes ownership of the native handle; callers must call closeRaster to
            // free it.
            // If reading the metadata fails, the handle is released here instead.
            try {
            GdalRasterDataset ds = new GdalRasterDataset(this, fullFile.getName(), fullRasterFile, raster);
            return ds;
            } catch (Throwable e) {
                raster.delete();
                throw e;
            }
        }
        return null;
    }

    @Override
    public IRasterDataset createRasterDataset(RasterInfo rasterInfo) {
        return null;
    }


}
