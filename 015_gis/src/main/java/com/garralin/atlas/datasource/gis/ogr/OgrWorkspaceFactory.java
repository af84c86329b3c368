/*
 * Opens or creates OGR vector workspaces from a connection string of the form driver:path. A
 * static block runs once when the class loads: it sets GDAL configuration options, registers all
 * GDAL and OGR drivers, and prints the available vector and raster drivers to standard output.
 * openDataSource splits the string and returns an OgrFeatureWorkspace only if its open call
 * succeeds, otherwise null. createDataSource looks up the OGR driver, creates the data source at
 * once and attaches it to a new workspace built with its flag set to true.
 */
package com.garralin.atlas.datasource.gis.ogr;

import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.IWorkspaceFactory;
import com.garralin.atlas.datasource.gis.jdbc.OgrFeatureWorkspace;
import com.garralin.atlas.datasource.gis.utils.StringUtil;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.ogr;

/**
 * OGR 数据源 工厂
 *
 */
public class OgrWorkspaceFactory implements IWorkspaceFactory {
    /**
     * These are OGR driver names, which go in front of the first colon of a connection string to
     * choose the driver.
     */
    public static final String SHAPEFILE_DRIVER = "ESRI Shapefile";
    public static final String FILE_GDB_DRIVER = "FileGDB";
    public static final String OPEN_FILE_GDB_DRIVER = "OpenFileGDB";
    public static final String PGEO_DRIVER = "PGeo";
    public static final String GPKG_DRIVER = "GPKG";
    public static final String POSTGRESQL_DRIVER = "PostgreSQL";

    static {
        // The options are set before the drivers are registered, so they take effect when drivers
        // are registered and opened. They make GDAL treat file names as UTF-8, read Shapefile
        // attributes as UTF-8, skip the ODBC driver and use COPY for PostgreSQL writes.
        gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "YES");
        gdal.SetConfigOption("SHAPE_ENCODING", "UTF-8");
        gdal.SetConfigOption("OGR_SKIP", "ODBC");
        gdal.SetConfigOption("PG_USE_COPY", "YES");

        gdal.AllRegister();
        ogr.RegisterAll();

        // Each driver line ends with a newline but the heading does not, so the first driver is
        // printed on the same line as the heading.
        System.out.print("支持的矢量格式：");
        for (int i = 0; i < ogr.GetDriverCount(); i++) {
            System.out.print(ogr.GetDriver(i).GetName() + " " + ogr.GetDriver(i).GetDescription() + "\n");
        }

        System.out.print("支持的栅格格式：");
        for (int i = 0; i < gdal.GetDriverCount(); i++) {
            System.out.print(gdal.GetDriver(i).getShortName() + " " + gdal.GetDriver(i).GetDescription() + "\n");
        }
    }

    /**
     * 打开数据源
     *
     * @param connectionString 连接字符串
     * @param options          连接参数
     * @param readonly         是否只读
     * @return 数据源对象
     */
    @Override
    public IWorkspace openDataSource(String connectionString, String options, boolean readonly) {
        if (connectionString == null || StringUtil.isEmptyOrWhiteSpace(connectionString)) {
            throw new IllegalArgumentException("连接参数错误！");
        }

        // A limit of 2 splits only at the first colon, so "PostgreSQL:PG:dbname=gis" gives driver
        // PostgreSQL and path PG:dbname=gis. A string with no colon gives one part and fails the
        // length check.
        String[] contents = connectionString.split(":", 2);
        if (contents.length != 2) {
            throw new IllegalArgumentException("连接参数错误！");
        }

        String strDriver = contents[0];
        String strPath = contents[1];

        // The third argument is the inverse of readonly, so readonly=true passes false.
        OgrFeatureWorkspace dataSource = new OgrFeatureWorkspace(strDriver, strPath, !readonly);
        if (dataSource.open()) {
            return dataSource;
        }

        // A failed open returns null instead of throwing, unlike the argument checks above.
        return null;
    }

    /**
     * 创建数据源
     *
     * @param connectionString 连接字符串
     * @param options          连接参数。
     * @return 数据源对象
     */
    @Override
    public IWorkspace createDataSource(String connectionString, String options) {
        if (connectionString == null || StringUtil.isEmptyOrWhiteSpace(connectionString)) {
            throw new IllegalArgumentException("连接参数错误:" + connectionString);
        }

        String[] contents = connectionString.split(":", 2);
        if (contents.length != 2) {
            throw new IllegalArgumentException("连接参数错误:" + connectionString);
        }

        String strDriver = contents[0];
        String strPath = contents[1];

        //获取OGR矢量驱动
        Driver oDriver = ogr.GetDriverByName(strDriver);
        // An unknown or unregistered driver name throws here; nothing is created.
        if (oDriver == null) {
            throw new RuntimeException(strDriver + " 驱动不可用！");
        }

        //创建数据源
        DataSource oDS = oDriver.CreateDataSource(strPath);
        // A null result means OGR could not create the target; the error is raised with the path
        // in the message.
        if (oDS == null) {
            throw new RuntimeException(strPath + " 创建失败！");
        }

        // The new data source is assigned directly instead of through open, and the workspace is
        // built with its flag set to true whatever the options say.
        OgrFeatureWorkspace dataSource = new OgrFeatureWorkspace(strDriver, strPath, true);
        dataSource.dataSource = oDS;

        return dataSource;
    }

}
