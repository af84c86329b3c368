/*
 * Clips one or more raster files to a polygon and reprojects the result in a single GDAL warp.
 * clipRasterFile opens every input and has createClipShapefile write the clip geometry to a
 * shapefile in a random directory under java.io.tmpdir. It then passes that shapefile to gdal.Warp
 * as a cutline. A finally block frees the input handles and removes the temporary directory
 * through deleteTempDir, whether the clip succeeded, failed or threw.
 */
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IGeometry;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class RasterProcessFunc {
    public static boolean clipRasterFile(List<String> inputPaths, String outputPath, IGeometry bboxGeom,
                                  int srid, Double dstNodata){
        gdal.AllRegister();
        List<Dataset> inputRasterDatasetList=new ArrayList<>();
        // A fresh UUID directory per call gives each clip its own cutline files, so concurrent
        // calls do not overwrite each other's shapefile.
        String tempPath = Paths.get(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString()).toString();
        try {
            //打开输入数据
            for(String inputPath: inputPaths){
                Dataset inputRaster=gdal.Open(inputPath, gdalconstConstants.GA_ReadOnly);

                // One unreadable input aborts the whole clip with an exception; handles already
                // opened are still freed by the finally block.
                if (inputRaster == null) {
                    throw new RuntimeException("栅格读取失败！");
                }
                inputRasterDatasetList.add(inputRaster);
            }

            //创建裁切矢量几何框
            String shpName = "temp";
            // tempPath has no .shp extension, so the shapefile driver treats it as a directory and
            // writes the layer files inside it. -cutline then names that directory, and -cl picks
            // the layer named temp.
            createClipShapefile(tempPath, shpName, srid, bboxGeom);

            //执行裁切工作
            Vector<String> options = new Vector<String>();
            options.add("-cutline");
            options.add(tempPath);
            options.add("-cl");
            options.add(shpName);
            options.add("-crop_to_cutline");//输出范围裁剪到裁切几何的范围
            // The output is reprojected to the given EPSG code, e.g. srid 4326 gives -t_srs
            // EPSG:4326. The cutline shapefile is tagged with the same code, so bboxGeom
            // coordinates are read in that system.
            options.add("-t_srs");
            options.add("EPSG:"+srid);
            if(dstNodata!=null) {
                // When a value is given, e.g. -9999.0, the options gain -dstnodata -9999.0, and
                // pixels outside the cutline are written with that value.
                options.add("-dstnodata");
                options.add(dstNodata.toString());
            }
            options.add("-r");
            options.add("bilinear");
            WarpOptions warpOption =new WarpOptions(options);
            Dataset outputRaster= gdal.Warp(outputPath, inputRasterDatasetList.toArray(new Dataset[0]),warpOption);

            // A null result means the warp failed. A non-null result is deleted at once to flush
            // and close the output file.
            if(outputRaster==null){
                return false;
            }
            outputRaster.delete();
            return true;
        }
        finally {
            //放在finally块中释放资源
            for (Dataset inputRaster:inputRasterDatasetList) {
                inputRaster.delete();
            }
            deleteTempDir(tempPath);
        }
    }

    /**
     * Deletes only the files directly inside the directory, then the directory itself. listFiles
     * returns null when the directory was never created, e.g. when the shapefile driver failed,
     * and only the directory delete is then attempted.
     */
    private static void deleteTempDir(String dirPath){
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /**
     * 创建shapefile
     * @param shpFilePath
     * @param shpLayerName
     * @param srid
     * @param clipGeometry
     */
    private static void createClipShapefile(String shpFilePath, String shpLayerName, int srid,
                                            IGeometry clipGeometry){
        ogr.RegisterAll();

        String shpDriverName="ESRI Shapefile";
        // 使用ESRI Shapefile驱动程序创建Shapefile文件
        Driver shpDriver = ogr.GetDriverByName(shpDriverName);
        if (shpDriver == null) {
            throw new RuntimeException(shpDriverName+ " 驱动不可用");
        }
        DataSource shpDataset = shpDriver.CreateDataSource(shpFilePath, null);
        if (shpDataset == null) {
            throw new RuntimeException("创建shp失败！");
        }

        SpatialReference srs = new SpatialReference();
        int rtnCode = srs.ImportFromEPSG(srid);
        // A nonzero code from ImportFromEPSG means the EPSG code could not be loaded. The data
        // source is deleted before throwing so its handle is not left open, as on the other error
        // paths below.
        if(rtnCode!=0){
            shpDataset.delete();
            throw new RuntimeException(srid +"空间参考创建失败！");
        }


        // 创建Shapefile的图层
        int wkbtype=ogr.wkbPolygon;
        // Only Polygon and MultiPolygon are accepted, and the layer's geometry type is set to
        // match the clip geometry. Any other type closes the data source and throws.
        if(clipGeometry.getType()== GeometryType.Polygon){
            wkbtype=ogr.wkbPolygon;
        }else if(clipGeometry.getType()== GeometryType.MultiPolygon){
            wkbtype=ogr.wkbMultiPolygon;
        }else{
            shpDataset.delete();
            throw new RuntimeException(clipGeometry.getType()+ "不支持的裁切几何类型！");
        }
        Layer shpLayer = shpDataset.CreateLayer(shpLayerName, srs, wkbtype, null);
        if (shpLayer == null) {
            System.out.println(gdal.GetLastErrorMsg());
            shpDataset.delete();
            throw new RuntimeException("创建shp失败！");
        }



        // 定义要添加的要素
        FeatureDefn definitionFeature = shpLayer.GetLayerDefn();
        Feature feature = new Feature(definitionFeature);

        String wktGeom=clipGeometry.toWkt();
        // The geometry passes from the project's own type to OGR through WKT. The layer receives
        // exactly this one feature.
        Geometry gdalGeom=Geometry.CreateFromWkt(wktGeom);
        feature.SetGeometry(gdalGeom);
        // 在图层中创建要素
        shpLayer.CreateFeature(feature);

        // 写入磁盘并关闭文件
        shpDataset.SyncToDisk();
        shpLayer.delete();
        shpDataset.delete();
    }
}
