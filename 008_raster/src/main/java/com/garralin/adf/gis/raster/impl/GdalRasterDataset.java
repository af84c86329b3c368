/*
 * Wraps an already opened GDAL Dataset and, in the constructor, builds a RasterInfo snapshot of
 * it: size, band count, band 1's pixel type and overviews, per-band nodata, resolution, extent,
 * spatial reference, and any statistics GDAL already holds. Later calls either read that snapshot
 * or act on the same handle. calculateStatisticInfo and defineNoDataValue update both the bands
 * and the snapshot, saveAs copies the dataset to a new file, and closeRaster deletes the handle.
 * After closeRaster, no method that touches the raster should be called.
 */
package com.garralin.adf.gis.raster.impl;

import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.adf.gis.raster.IRasterWorkspace;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.adf.gis.raster.info.RasterInfo;
import com.garralin.adf.gis.raster.info.RasterStatisticInfo;
import com.garralin.adf.gis.raster.info.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

public class GdalRasterDataset implements IRasterDataset {
    protected String name;
    protected String rasterFile;
    protected IRasterWorkspace workspace;
    private RasterInfo rasterInfo;

    /**
     * Native handle owned by this object from construction on; in this class, closeRaster is what
     * frees it.
     */
    private Dataset raster;



    public GdalRasterDataset(IRasterWorkspace workspace, String name,String rasterFile,Dataset gdalRaster) {
        this.name = name;
        this.rasterFile = rasterFile;
        this.workspace=workspace;

        this.raster=gdalRaster;
        // Runs after the handle field is set, because initRasterInfo reads from it. Any exception
        // thrown here reaches RasterFileWorkspace.openRasterDataset, which then deletes the
        // handle.
        initRasterInfo(rasterFile);
    }

    @Override
    public Dataset getRaster(){
        return this.raster;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getFullName() {
        return null;
    }

    @Override
    public RasterInfo getRasterInfo() {
        return this.rasterInfo;
    }

    //关闭栅格
    @Override
    public void closeRaster(){
        raster.delete();
    }

    //计算统计信息
    @Override
    public boolean calculateStatisticInfo(boolean skipIfExists) {
        // With skipIfExists, a snapshot that already has statistics, e.g. read from GDAL at
        // construction, is kept as is and no pixels are read.
        if(skipIfExists && rasterInfo.getStatisticInfos()!=null){
            return true;
        }

        RasterStatisticInfo[] statisticInfos=new RasterStatisticInfo[this.rasterInfo.getBandCount()];
        // GDAL numbers bands from 1, so array slot i holds band i+1. The array was sized from the
        // band count stored at construction, which came from the same getRasterCount.
        for(int i=0;i<raster.getRasterCount();i++){
            Band band = raster.GetRasterBand(i+1);

            // These one-element arrays are out-parameters filled by ComputeStatistics. Its first
            // argument false requests exact statistics over every pixel rather than a sampled
            // approximation, so this can read the whole raster.
            double[] min = new double[1];
            double[] max = new double[1];
            double[] mean = new double[1];
            double[] stdDev = new double[1];

            //计算统计信息
            band.ComputeStatistics(false,min,max,mean,stdDev);

            RasterStatisticInfo statisticInfo=new RasterStatisticInfo();
            statisticInfo.setMinValue(min[0]);
            statisticInfo.setMaxValue(max[0]);
            statisticInfo.setMeanValue(mean[0]);
            statisticInfo.setDeviationValue(stdDev[0]);
            statisticInfos[i]=statisticInfo;
        }

        // The new array replaces any earlier statistics in the snapshot. The method returns true
        // on every path that does not throw.
        rasterInfo.setStatisticInfos(statisticInfos);
        return true;
    }

    //定义栅格的nodata
    @Override
    public boolean defineNoDataValue(Double dNoDataValue){
        // dNoDataValue must be non-null. It is unboxed for SetNoDataValue, so null throws
        // NullPointerException before any band is changed.
        for(int i=0;i<raster.getRasterCount();i++){
            Band band = raster.GetRasterBand(i+1);
            band.SetNoDataValue(dNoDataValue);
        }

        //更新nodata数据
        Double[] invalidValues=new Double[this.rasterInfo.getBandCount()];
        // The snapshot gets the same value for every band, e.g. -9999.0 on 3 bands gives [-9999.0,
        // -9999.0, -9999.0], and hasInvalidValue becomes true.
        Arrays.fill(invalidValues, dNoDataValue);
        this.rasterInfo.setInvalidValue(invalidValues);
        this.rasterInfo.setHasInvalidValue(true);

        return true;
    }

    //另存为新的栅格文件
    @Override
    public boolean saveAs(String newRasterFile) {
        // Null options make Translate a plain copy of the open dataset to newRasterFile. The
        // returned handle is deleted at once to flush and close the copy, while this object's own
        // handle stays open.
        Dataset dataset=gdal.Translate(newRasterFile, raster,null);
        if(dataset!=null){
            dataset.delete();
            return true;
        }
        return false;
    }


    private void initRasterInfo(String rasterFile){
        rasterInfo=new RasterInfo();
        rasterInfo.setRasterPath(rasterFile);

        // 获取图像宽度和高度
        int width = raster.GetRasterXSize();
        int height = raster.GetRasterYSize();
        rasterInfo.setWidth(width);
        rasterInfo.setHeight(height);

        // 获取波段数量和像素类型
        int bandCount = raster.GetRasterCount();
        rasterInfo.setBandCount(bandCount);

        // Pixel type, overview count and overview sizes are read from band 1 only, so a raster
        // whose bands differ is described by its first band.
        Band firstBand = raster.GetRasterBand(1);
        int dataType = firstBand.GetRasterDataType();
        PixelDataType pixelDataType=toPixelDataType(dataType);
        rasterInfo.setPixelDataType(pixelDataType);

        // 获取金字塔层级
        int overviewCount=firstBand.GetOverviewCount();
        rasterInfo.setHasPyramid(overviewCount>0);
        rasterInfo.setPyramidLevel(overviewCount);

        // 获取金字塔层级尺寸，并放入集合中
        if(overviewCount>0) {
            List<Size> pyramidSizes = new ArrayList<>();
            for (int i = 0; i < overviewCount; i++) {
                // Overview indexes start at 0, unlike band numbers. Sizes are stored in the order
                // GDAL lists them.
                Band overview = firstBand.GetOverview(i);
                pyramidSizes.add(new Size(overview.getXSize(), overview.getYSize()));
            }
            rasterInfo.setPyramidSizes(pyramidSizes);
        }

        // 获取无效值, invalidValues
        boolean hasInvalidValue = false;
        // Holds one slot per band, and a band without nodata leaves null in its slot. For example,
        // bands with none, -9999 and none give [null, -9999.0, null] with hasInvalidValue true,
        // since a single band with nodata is enough.
        Double[] invalidValues = new Double[raster.getRasterCount()];
        for (int i = 0; i < raster.getRasterCount(); i++) {
            Double[] nodata = new Double[1];
            Band band = raster.GetRasterBand(i + 1);
            band.GetNoDataValue(nodata);

            invalidValues[i] = nodata[0];

            hasInvalidValue = hasInvalidValue || nodata[0] != null;
        }
        rasterInfo.setHasInvalidValue(hasInvalidValue);
        rasterInfo.setInvalidValue(invalidValues);

        // 获取分辨率
        double[] geotransform = raster.GetGeoTransform();
        // Element 1 is the pixel width and element 5 the pixel height, which is negative for a
        // usual north-up raster, e.g. -10.
        double xRes = geotransform[1];
        double yRes =geotransform[5];
        rasterInfo.setXResolution(xRes);
        rasterInfo.setYResolution(yRes);

        //计算要素范围
        double xMin=geotransform[0];
        double yMax=geotransform[3];
        // The far corner is found from the origin through the affine geotransform. With [100, 10,
        // 0, 500, 0, -10], width 20 and height 30, xMax = 100 + 200 + 0 = 300 and yMin = 500 + 0 -
        // 300 = 200, giving an extent of 100..300 by 200..500.
        double xMax = xMin + raster.getRasterXSize() * geotransform[1] + raster.getRasterYSize() * geotransform[2];
        double yMin = yMax + raster.getRasterXSize() * geotransform[4] + raster.getRasterYSize() * geotransform[5];

        rasterInfo.setExtent(GeometryFunc.createEnvelope(xMin, yMin, xMax, yMax));

        // 获取空间参考
        SpatialReference spatialRef=raster.GetSpatialRef();
        // A raster without a spatial reference leaves the snapshot's reference system unset.
        if(spatialRef!=null) {
            rasterInfo.setSpatialReferenceSystem(SpatialReferenceSystemFunc.createSpatialReferenceByObject(spatialRef));
        }

        //初始化统计信息
        RasterStatisticInfo[] statisticInfos=new RasterStatisticInfo[rasterInfo.getBandCount()];
        // Both GetStatistics flags are false: no approximation and no computation, so the call
        // succeeds only where GDAL already holds statistics. The first band that lacks them
        // returns from initRasterInfo before setStatisticInfos, so the snapshot gets statistics
        // for all bands or for none.
        for(int i=0;i<raster.getRasterCount();i++){
            Band band = raster.GetRasterBand(i+1);

            double[] min = new double[1];
            double[] max = new double[1];
            double[] mean = new double[1];
            double[] stdDev = new double[1];

            //读取已有的统计信息，不强制计算；没有统计信息时不缓存
            if(band.GetStatistics(false,false,min,max,mean,stdDev)!=gdalconstConstants.CE_None) return;

            RasterStatisticInfo statisticInfo=new RasterStatisticInfo();
            statisticInfo.setMinValue(min[0]);
            statisticInfo.setMaxValue(max[0]);
            statisticInfo.setMeanValue(mean[0]);
            statisticInfo.setDeviationValue(stdDev[0]);
            statisticInfos[i]=statisticInfo;
        }
        rasterInfo.setStatisticInfos(statisticInfos);
    }

    private static PixelDataType toPixelDataType(int dataType){
        // Unknown is the starting value, so any code that matches none of the constants below is
        // reported as Unknown.
        PixelDataType pixelDataType=PixelDataType.Unknown;
        if(dataType==gdalconstConstants.GDT_Byte){
            pixelDataType=PixelDataType.Byte;
        }else if(dataType==gdalconstConstants.GDT_CFloat32){
            pixelDataType=PixelDataType.CFloat32;
        }else if(dataType==gdalconstConstants.GDT_CFloat64){
            pixelDataType=PixelDataType.CFloat64;
        }else if(dataType==gdalconstConstants.GDT_CInt16){
            pixelDataType=PixelDataType.CInt16;
        }else if(dataType==gdalconstConstants.GDT_CInt32){
            pixelDataType=PixelDataType.CInt32;
        }else if(dataType==gdalconstConstants.GDT_Float32){
            pixelDataType=PixelDataType.Float32;
        }else if(dataType==gdalconstConstants.GDT_Float64){
            pixelDataType=PixelDataType.Float64;
        }else if(dataType==gdalconstConstants.GDT_Int16){
            pixelDataType=PixelDataType.Int16;
        }else if(dataType==gdalconstConstants.GDT_Int32){
            pixelDataType=PixelDataType.Int32;
        }else if(dataType==gdalconstConstants.GDT_TypeCount){
            pixelDataType=PixelDataType.TypeCount;
        }else if(dataType==gdalconstConstants.GDT_UInt16){
            pixelDataType=PixelDataType.UInt16;
        }else if(dataType==gdalconstConstants.GDT_UInt32){
            pixelDataType=PixelDataType.UInt32;
        }else if(dataType==gdalconstConstants.GDT_Unknown){
            pixelDataType=PixelDataType.Unknown;
        }
        return pixelDataType;
    }
}
