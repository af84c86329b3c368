package com.garralin.atlas.datasource.gis;

import com.garralin.atlas.datasource.gis.ogr.OgrWorkspaceFactory;
import com.garralin.atlas.datasource.gis.oracle.OracleWorkspaceFactory;
import com.garralin.atlas.datasource.gis.postgresql.HighgoWorkspaceFactory;
import com.garralin.atlas.datasource.gis.postgresql.KingbaseWorkspaceFactory;
import com.garralin.atlas.datasource.gis.postgresql.PgWorkspaceFactory;

/** 空间数据工作空间管理器
*/
public class WorkspaceManager {
	/** 通过其他工厂方法创建工作空间
     * @param provider 具体的工厂类型
     * @param connectionString 连接字符串
     * @param options 配置项
     * @return 工作空间
     */
	public static IWorkspace openDataSource(String provider, String connectionString, String options) throws Exception {
		// provider must be the fully qualified name of an IWorkspaceFactory class with a public
		// no-argument constructor, or reflection or the cast throws. This path always opens
		// read-write, because readonly is false.
		return ((IWorkspaceFactory)Class.forName(provider).newInstance()).openDataSource(connectionString, options, false);
	}
	
	/** 打开PostgreSQL数据源
     * @param user 用户名
     * @param password 密码
     * @param url 连接字符串
     * @return 工作空间
     */
	public static IWorkspace openPostgresqlDataSource(String user, String password, String url) {
		PgWorkspaceFactory factory = new PgWorkspaceFactory();
		// Three strings select the user/password/url overload, not the interface's
		// openDataSource(connectionString, options, readonly).
		return factory.openDataSource(user, password, url);
	}
	
	/** 打开Oracle数据源
     * @param user 用户名
     * @param password 密码
     * @param url 连接字符串
     * @return 工作空间
     */
	public static IWorkspace openOracleDataSource(String user, String password, String url) {
		OracleWorkspaceFactory factory = new OracleWorkspaceFactory();
		return factory.openDataSource(user, password, url);
	}
	
	/** 打开KingBase数据源
     * @param user 用户名
     * @param password 密码
     * @param url 连接字符串
     * @return 工作空间
     */
	public static IWorkspace openKingbaseDataSource(String user, String password, String url) {
		KingbaseWorkspaceFactory factory = new KingbaseWorkspaceFactory();
		return factory.openDataSource(user, password, url);
	}
	
	/** 打开HighGo数据源
     * @param user 用户名
     * @param password 密码
     * @param url 连接字符串
     * @return 工作空间
     */
	public static IWorkspace openHighgoDataSource(String user, String password, String url) {
		HighgoWorkspaceFactory factory = new HighgoWorkspaceFactory();
		return factory.openDataSource(user, password, url);
	}
	
	/** 打开本地数据源
     * @param filePath 文件路径
     * @param readonly 是否只读
     * @return 工作空间
     */
	public static IWorkspace openLocalFileDataSource(String filePath, boolean readonly) {
		OgrWorkspaceFactory factory = new OgrWorkspaceFactory();
		// options is passed as an empty string here, while the create methods below pass null.
		return factory.openDataSource(":" + filePath, "", readonly);
	}
	
	/** 创建SHP文件数据源
     * @param shpfilePath SHP文件路径
     * @return 工作空间
     */
	public static IWorkspace createShpfileDataSource(String shpfilePath) {
		OgrWorkspaceFactory factory = new OgrWorkspaceFactory();
		// The OGR driver name travels as a prefix of the connection string. For example,
		// "roads.shp" becomes "ESRI Shapefile:roads.shp". Keep the driver name spelled exactly as
		// it is here.
		return factory.createDataSource("ESRI Shapefile:" + shpfilePath, null);
	}
	
	/** 创建GeoPackage数据源
     * @param geoPackageFile GeoPackage文件路径
     * @return 工作空间
     */
	public static IWorkspace createGeoPackageDataSource(String geoPackageFile) {
		OgrWorkspaceFactory factory = new OgrWorkspaceFactory();
		return factory.createDataSource("GPKG:" + geoPackageFile, null);
	}
	
	/** 创建FileGDB数据源
     * @param fileGDBFile FileGDB文件路径
     * @return 工作空间
     */
	public static IWorkspace createFileGDBDataSource(String fileGDBFile) {
		OgrWorkspaceFactory factory = new OgrWorkspaceFactory();
		return factory.createDataSource("FileGDB:" + fileGDBFile, null);
	}
}
