/*
 * Reads raster file metadata through GDAL: openRasterFile opens a file, copies size, band count,
 * pixel type, overview sizes, no-data values, extent and projection into a new RasterInfo, then
 * releases the GDAL dataset in a finally block. toPixelDataType supports it by turning GDAL type
 * codes into the local PixelDataType. A workspace instance holds a path, reports type "raster" and
 * that path as its connection string, and its dataset queries return false or null.
 */
package com.garralin.atlas.datasource.gis.raster;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.raster.info.Size;

import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * 栅格数据集工作空间
 */
public class RasterFileWorkspace implements IWorkspace {
    /**
     * 栅格数据所在路径
     */
    private String path;

    private RasterFileWorkspace(String path){
        this.path = path;
    }

    @Override
    public String getConnectionString(){
        return this.path;
    }

    @Override
    public String getType(){
        return "raster";
    }

    @Override
    public boolean getOpened() {
        return false;
    }

    @Override
    public boolean open() {
        return false;
    }

    @Override
    public void close(){

    }

    @Override
    public List<IDataset> getDatasets(){
        return null;
    }

    @Override
    public List<IDataset> getDatasets(boolean bHierarchy,DatasetType... eTypes){
        return null;
    }

    @Override
    public List<String> getDatasetNames(boolean bHierarchy,DatasetType eType){
        return null;
    }

    @Override
    public boolean datasetExist(DatasetType type, String name) {
        return false;
    }

    private static IRasterDataset emptyDataset(){
        return null;
    }


    //栅格通用方法
    public static RasterInfo openRasterFile(String rasterFile, boolean bReadOnly){
        RasterInfo rasterInfo = new RasterInfo();
        rasterInfo.setRasterPath(rasterFile);

        // Opens with access flag 0, GDAL's read-only mode.
        Dataset gdalDataset = gdal.Open(rasterFile, 0);
        // The finally block releases the native dataset even if a read below throws; without it
        // the file handle would stay open.
        try {
        rasterInfo.setWidth(gdalDataset.GetRasterXSize());
        rasterInfo.setHeight(gdalDataset.GetRasterYSize());
        rasterInfo.setBandCount(gdalDataset.GetRasterCount());

        // GDAL numbers bands from 1; the pixel type comes from band 1 alone and is passed on by
        // constant name, so the info package's PixelDataType.valueOf throws
        // IllegalArgumentException if it has no constant of that name.
        PixelDataType pixelDataTypeEnum =  toPixelDataType(gdalDataset.GetRasterBand(1).GetRasterDataType());
        rasterInfo.setPixelDataType(com.garralin.adf.gis.raster.info.PixelDataType.valueOf(pixelDataTypeEnum.name()));

        //金字塔相关信息
        int iPyramidCount = gdalDataset.GetRasterBand(1).GetOverviewCount();
        // The overview count on band 1 is the pyramid level; with none, hasPyramid is false and no
        // size list is set.
        rasterInfo.setHasPyramid(iPyramidCount > 0);
        rasterInfo.setPyramidLevel(iPyramidCount);
        if(iPyramidCount > 0){
            List<Size> pyramidSizes = new ArrayList<>();
            // Overviews are indexed from 0, so sizes are added in GDAL's overview order.
            for(int i = 0; i< iPyramidCount; i++){
                Band pyrBand = gdalDataset.GetRasterBand(1).GetOverview(i);
                pyramidSizes.add(new Size(pyrBand.getXSize(), pyrBand.getYSize()));
            }
            rasterInfo.setPyramidSizes(pyramidSizes);
        }

        //无效值信息
        boolean hasInvalidValue = false;
        // One slot per band; a band without a no-data value leaves its slot null, and
        // hasInvalidValue becomes true once any band has one.
        Double[] invalidValue = new Double[gdalDataset.getRasterCount()];
        for(int i=0; i<gdalDataset.getRasterCount(); i++){
            Double[] invalidValueItem = new Double[1];
            gdalDataset.GetRasterBand(i+1).GetNoDataValue(invalidValueItem);
            invalidValue[i] = invalidValueItem[0];
            hasInvalidValue = hasInvalidValue || invalidValueItem[0] != null;
        }
        rasterInfo.setHasInvalidValue(hasInvalidValue);
        rasterInfo.setInvalidValue(invalidValue);

        //空间范围信息
        double[] transform = gdalDataset.GetGeoTransform();
        // In the GDAL geotransform, [0] and [3] are the top-left origin, [1] and [5] pixel width
        // and height, and [2] and [4] rotation terms.
        rasterInfo.setXResolution(transform[1]);
        rasterInfo.setYResolution(transform[5]);

        double xmin = transform[0];
        double ymax = transform[3];
        // The opposite corner is the origin plus pixel counts times the transform terms; with
        // origin (100, 500), pixel size 10 by -10, no rotation and 30 by 20 pixels, xmax is
        // 100+30*10 = 400 and ymin is 500+20*(-10) = 300.
        double xmax = xmin + gdalDataset.getRasterXSize() * transform[1] + gdalDataset.getRasterYSize() * transform[2];
        double ymin = ymax + gdalDataset.getRasterXSize() * transform[4] + gdalDataset.getRasterYSize() * transform[5];
        rasterInfo.setExtent(GeometryFunc.createEnvelope(xmin, ymin, xmax, ymax));

        // A null or empty projection string leaves the spatial reference unset.
        if(gdalDataset.GetProjection() != null && gdalDataset.GetProjection().length() > 0) {
            rasterInfo.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReference(gdalDataset.GetProjection()));
        }

        } finally {
        gdalDataset.delete();
        }

        return rasterInfo;
    }

    /**
     * Matches the GDAL type code against each GDT constant and returns the same-named local
     * constant; unlisted codes and GDAL's own unknown code give Unknown, and Bit, Bit2 and Bit4
     * are never returned.
     */
    private static PixelDataType toPixelDataType(int iType){
        PixelDataType pixelDataTypeEnum = PixelDataType.Unknown;
        if(iType == gdalconstConstants.GDT_Byte)
            pixelDataTypeEnum = PixelDataType.Byte;
        else if(iType == gdalconstConstants.GDT_CFloat32)
            pixelDataTypeEnum = PixelDataType.CFloat32;
        else if(iType == gdalconstConstants.GDT_CFloat64)
            pixelDataTypeEnum = PixelDataType.CFloat64;
        else if(iType == gdalconstConstants.GDT_CInt16)
            pixelDataTypeEnum = PixelDataType.CInt16;
        else if(iType == gdalconstConstants.GDT_CInt32)
            pixelDataTypeEnum = PixelDataType.CInt32;
        else if(iType == gdalconstConstants.GDT_Float32)
            pixelDataTypeEnum = PixelDataType.Float32;
        else if(iType == gdalconstConstants.GDT_Float64)
            pixelDataTypeEnum = PixelDataType.Float64;
        else if(iType == gdalconstConstants.GDT_Int16)
            pixelDataTypeEnum = PixelDataType.Int16;
        else if(iType == gdalconstConstants.GDT_Int32)
            pixelDataTypeEnum = PixelDataType.Int32;
        else if(iType == gdalconstConstants.GDT_TypeCount)
            pixelDataTypeEnum = PixelDataType.TypeCount;
        else if(iType == gdalconstConstants.GDT_UInt16)
            pixelDataTypeEnum = PixelDataType.UInt16;
        else if(iType == gdalconstConstants.GDT_UInt32)
            pixelDataTypeEnum = PixelDataType.UInt32;
        else if(iType == gdalconstConstants.GDT_Unknown)
            pixelDataTypeEnum = PixelDataType.Unknown;
        return pixelDataTypeEnum;
    }
}
