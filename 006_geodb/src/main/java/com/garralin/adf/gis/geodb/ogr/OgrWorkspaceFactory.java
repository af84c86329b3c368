/*
 * Opens and creates vector data sources through GDAL/OGR, each wrapped in an OgrWorkspace. A
 * static block sets GDAL options and registers every OGR driver when the class loads. The
 * convenience methods only choose a driver name and delegate to openWorkspace or createWorkspace.
 * A single driverName field is overwritten by each successful open or create, so it reflects the
 * latest call, not a given workspace.
 */
package com.garralin.adf.gis.geodb.ogr;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.OgrWorkspace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.ogr;

/**
 * 基于OGR库的工作空间工程
 */
@Slf4j
public class OgrWorkspaceFactory implements IWorkspaceFactory {

    static {
        // A failure here is only logged, so the class still loads and later calls run against
        // whatever OGR state the block reached.
        try {
            //设置文件名具有UTF8编码
            gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "YES");
            //缺少shx文件时自动恢复
            gdal.SetConfigOption("SHAPE_RESTORE_SHX", "YES");
            //不加载ODC和MDB驱动，可提供处理效率
            gdal.SetConfigOption("OGR_SKIP", "ODBC,MDB");
            //PostgreSQL写入使用COPY
            gdal.SetConfigOption("PG_USE_COPY", "YES");
            //调试选项
            gdal.SetConfigOption("CPL_DEBUG", "ON");

            ogr.RegisterAll();
            //打印格式
            log.debug("支持的矢量格式：");
            for (int i = 0; i < ogr.GetDriverCount(); i++) {
                log.debug(ogr.GetDriver(i).GetName() + " " + ogr.GetDriver(i).GetDescription());
            }
            log.info("ogr初始化完成");

        } catch (Exception e) {
            log.error("ogr初始化失败", e);
        }
    }

    /**
     * These are GDAL driver short names, passed as the DRIVER option and looked up with
     * ogr.GetDriverByName.
     */
    public static final String DRIVER_SHPFILE = "ESRI Shapefile";
    public static final String DRIVER_FileGDB_ESRI = "FileGDB";
    public static final String DRIVER_FileGDB = "OpenFileGDB";
    public static final String DRIVER_MDB = "PGeo";
    public static final String DRIVER_GEOPACKAGE = "GPKG";
    public static final String DRIVER_POSTGRESQL = "PostgreSQL";
    public static final String DRIVER_GeoJSON = "GeoJSON";
    public static final String DRIVER_GML = "GML";
    public static final String DRIVER_KML = "KML";
    public static final String DRIVER_XLSX = "XLSX";
    public static final String DRIVER_CSV = "CSV";

    /**
     * Driver of the most recent successful open or create; it is null before either succeeds and
     * is replaced on every success.
     */
    @Getter
    private String driverName;

    @Override
    public String getName() {
        return "ogr";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options) {
        // A blank or null url raises IllegalArgumentException at once, while a failed open later
        // yields null instead.
        if (url == null || url.trim().isEmpty())
            throw new IllegalArgumentException("连接参数错误！");
        OgrWorkspace workspace = null;
        // A DRIVER option forces that driver name through toString; without it, the workspace is
        // built from the url alone.
        if(options != null && options.containsKey("DRIVER"))
            workspace = new OgrWorkspace(this,options.get("DRIVER").toString(),url);
        else
            workspace = new OgrWorkspace(this, url);
        if (workspace.open()) {
            this.driverName = workspace.driverName;
            return workspace;
        }
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String url, String userName, String password, Map options) {
        if (url == null || url.trim().isEmpty())
            throw new IllegalArgumentException("连接参数错误:"+ url);
        //找出参数
        Vector mdts = new Vector();
        String driver = null;
        String encode = "UTF-8";
        // DRIVER and ENCODING are consumed, and every other entry becomes a "KEY=value" creation
        // option, e.g. {DRIVER=GPKG, SPATIAL_INDEX=NO} gives driver GPKG and options
        // [SPATIAL_INDEX=NO, ENCODING=UTF-8]. A null value makes toString throw
        // NullPointerException.
        if(options != null){
            for (Object key : options.keySet()) {
                if(key.equals("DRIVER")){
                    driver = options.get(key).toString();
                }
                else if(key.equals("ENCODING")){
                    encode = options.get(key).toString();
                }
                else {
                    mdts.add(key+"="+options.get(key).toString());
                }
            }
        }
        // ENCODING is always appended last and defaults to UTF-8.
        mdts.add("ENCODING="+ encode);
        // A missing DRIVER, null options included, ends here with IllegalArgumentException.
        if(driver == null)
            throw new IllegalArgumentException("未设置driver");
        // An unregistered name, or a driver that cannot create data sources, raises
        // RuntimeException before anything is written.
        Driver drv = ogr.GetDriverByName(driver);
        if (drv == null)
            throw new RuntimeException(driver+" 驱动不可用！");
        if (!drv.TestCapability("CreateDataSource"))
            throw new RuntimeException(driver+" 驱动不支持创建数据源！");
        DataSource ds = drv.CreateDataSource(url, mdts);
        if (ds != null) {
            this.driverName = driver;
            //创建工作空间
            OgrWorkspace workspace = new OgrWorkspace(this, driver, url);
            // The new data source is attached directly instead of calling open(), so the workspace
            // uses the handle just created.
            workspace.dataSource = ds;
            return workspace;
        } else
            throw new RuntimeException(url + " 创建失败！");
    }


    public IFeatureWorkspace openLocalFileWorkspace(String filePath) {
        // Passes no options, so no driver is forced and the choice is left to the url.
        return openWorkspace(filePath, null, null, null);
    }

    public IFeatureWorkspace createLocalWorkspace(String filePath) {

        //判断文件类型
        File file = new File(filePath);
        // Unlike createWorkspace, this refuses a path that already exists.
        if (file.exists())
            throw new RuntimeException(filePath + "已存在");
        String driver = "";
        // The extension runs from the last dot of the file name, dot included, and is lowercased:
        // "roads.GPKG" gives ".gpkg", while "roads" has no dot and gives an empty string.
        int index = file.getName().lastIndexOf(".");
        if (index >= 0)
            driver = file.getName().substring(index).toLowerCase();

        switch (driver) {
            case ".shp":
            // Names without an extension and .dbf files map to the Shapefile driver, like .shp.
            case "":
            case ".dbf":
                driver = OgrWorkspaceFactory.DRIVER_SHPFILE;
                break;
            case ".gdb":
                driver = OgrWorkspaceFactory.DRIVER_FileGDB;
                break;
            case ".gpkg":
                driver = OgrWorkspaceFactory.DRIVER_GEOPACKAGE;
                break;
            case ".geojson":
                driver = OgrWorkspaceFactory.DRIVER_GeoJSON;
                break;
            case ".kml":
                driver = OgrWorkspaceFactory.DRIVER_KML;
                break;
            case ".gml":
                driver = OgrWorkspaceFactory.DRIVER_GML;
                break;
            case ".csv":
                driver = OgrWorkspaceFactory.DRIVER_CSV;
                break;
            case ".xlsx":
                driver = OgrWorkspaceFactory.DRIVER_XLSX;
                break;
            default:
                throw new RuntimeException(filePath + "不支持创建数据源！");
        }
        // The anonymous map below can capture only an effectively final variable, and driver was
        // reassigned, hence this copy.
        String finalDriver = driver;
        return createWorkspace(filePath, null, null, new HashMap() {
            {
                put("DRIVER", finalDriver);
            }
        });
    }

    public IFeatureWorkspace createShpfileWorkspace(String shpfilePath) {
        // The fixed-driver helpers skip the existence check and extension parsing, passing the
        // path straight to createWorkspace.
        return createWorkspace(shpfilePath, null, null, new HashMap() {
            {
                put("DRIVER", OgrWorkspaceFactory.DRIVER_SHPFILE);
            }
        });
    }


    public IFeatureWorkspace createGeoPackageWorkspace(String geoPackageFile) {
        return createWorkspace(geoPackageFile, null, null, new HashMap() {
            {
                put("DRIVER", OgrWorkspaceFactory.DRIVER_GEOPACKAGE);
            }
        });
    }

    public IFeatureWorkspace createFileGDBWorkspace(String fileGDBFile) {
        return createWorkspace(fileGDBFile, null, null, new HashMap() {
            {
                put("DRIVER", OgrWorkspaceFactory.DRIVER_FileGDB);
            }
        });
    }
}
